/*
 * Shows the membership plans loaded by PlansPresenter and lets the user pick one. The chosen plan
 * is saved to shared preferences when the next button is tapped. The "modal" extra read in
 * onCreate decides three things: the close icon, the screen and action names sent to analytics,
 * and whether next returns to the previous screen or opens UserAssociationActivity. The presenter
 * answers through showPlans or showMessage, and both hide the loader.
 */
package br.com.obtevo.golmob.ui.association.plans

import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.PlansAdapter
import br.com.obtevo.golmob.models.golmob.SignupUserPlanData
import br.com.obtevo.golmob.ui.association.user.UserAssociationActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

import kotlinx.android.synthetic.main.activity_association_plans.*

import org.jetbrains.anko.startActivity

class PlansActivity : AppCompatActivity(), PlansContract.View {
    // True when the screen is opened to change the plan instead of as a signup step
    private var modal = false
    /**
     * Assigned in onCreate, and the presenter calls back into this activity as its view.
     */
    lateinit var mPresenter: PlansPresenter
    /**
     * Set only in showPlans, so reading it before plans arrive throws.
     */
    lateinit var plans: List<SignupUserPlanData>
    /**
     * Created in showPlans, and only when at least one plan was returned.
     */
    lateinit var plansAdapter: PlansAdapter

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_association_plans)

        // Defaults to false when the extra is absent, so a plain start is treated as the signup
        // step.
        modal = intent.getBooleanExtra("modal", false)

        LayoutUtils.setupToolbar(this, toolbar, "SÓCIO", true)
        if (modal) {
            toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)
        }

        // The activity serves as both view and context, and getPlans enqueues the request, whose
        // outcome arrives via showPlans or showMessage.
        mPresenter = PlansPresenter(this, this)
        mPresenter.getPlans()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        if (!modal) {
            AnaliticsUtils.trackScreen(this, "Associação - Planos")
        } else
            AnaliticsUtils.trackScreen(this, "Associação - Alterar Plano")
    }

    override fun onBackPressed() {
        // The parent's back handling runs first, and the exit action is tracked afterwards.
        super.onBackPressed()
        if (!modal) {
            AnaliticsUtils.trackAction(this, "Plano - Voltar")
        } else
            AnaliticsUtils.trackAction(this, "Trocar Plano - Fechar")
    }

    override fun showPlans(planData: List<SignupUserPlanData>) {
        plans = planData
        if (plans.isNotEmpty()) {
            // The click lambda refers to plansAdapter, which this statement is assigning; it only
            // runs on later clicks, by which time the field is set.
            plansAdapter = PlansAdapter(this, plans, 0, {
                plansAdapter.selectPlan(it)
            })
            text_payment_desc.text = "Selecione o plano de associação:"
            recyclerview_plans.setHasFixedSize(true)
            recyclerview_plans.layoutManager = LinearLayoutManager(this)
            recyclerview_plans.adapter = plansAdapter

            btn_next.setOnClickListener {
                // Saves whatever plan the adapter reports as selected.
                SharedPreferencesUtils.putPlan(this@PlansActivity, plansAdapter.selectedPlan())
                if (modal) {
                    AnaliticsUtils.trackAction(this@PlansActivity, "Trocar Plano - Alterar")
                    onBackPressed()
                    // Called after onBackPressed so the closing screen slides down instead of
                    // using the default transition.
                    overridePendingTransition(R.anim.no_change, R.anim.slide_down_info)
                } else {
                    AnaliticsUtils.trackAction(this@PlansActivity, "Plano - Prosseguir")
                    AnaliticsUtils.trackSignupFunnelPlan(this@PlansActivity)
                    startActivity<UserAssociationActivity>()
                }
            }

            // The next button is only shown once plans exist, so its listener never sees an
            // uninitialised adapter.
            btn_next.visibility = View.VISIBLE
            loader_news.visibility = View.GONE
        } else {
            // An empty list is treated as a load failure with a fixed text, not the presenter's
            // error message.
            text_error.text = "Não foi possível carregar os planos. Tente novamente mais tarde."
            text_error.visibility = View.VISIBLE
            loader_news.visibility = View.GONE
        }
    }

    override fun showMessage(message: String) {
        text_error.text = message
        text_error.visibility = View.VISIBLE
        loader_news.visibility = View.GONE
    }
}
