/*
 * Hosts the screen for changing the payment form. It reads a `modal` intent extra that picks the
 * toolbar's close icon and the analytics labels for screen views and back presses. On creation it
 * builds a `ChangePaymentPresenter` with itself as both view and context, and asks it for plans.
 * Results come back through the `ChangePaymentContract.View` callbacks. Those callbacks dismiss a
 * progress dialog if one was created, then either show an error text or open the association
 * finish screen.
 */
package br.com.obtevo.golmob.ui.settings.changepayment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import br.com.obtevo.R
import br.com.obtevo.adapters.ChangePaymentTypeAdapter
import br.com.obtevo.golmob.models.golmob.PaymentPlan
import br.com.obtevo.golmob.models.golmob.Plan
import br.com.obtevo.golmob.ui.association.AssociationFinishActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils

import org.jetbrains.anko.intentFor

class ChangePaymentActivity : AppCompatActivity(), ChangePaymentContract.View {

    lateinit var plans: List<Plan>
    lateinit var plansAdapter: ChangePaymentTypeAdapter
    lateinit var currentPlan: Plan
    lateinit var userPaymentForm: PaymentPlan
    lateinit var progressDialog: ProgressDialog
    lateinit var mPresenter: ChangePaymentPresenter
    /**
     * Defaults to `false` when the extra is absent, which gives the back arrow and the "Planos" /
     * "Voltar" analytics names.
     */
    private var modal = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_payment)
        modal = intent.getBooleanExtra("modal", false)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        LayoutUtils.setupToolbar(this, toolbar,
                "ALTERAR FORMA DE PAGAMENTO", true)
        if(modal) {
            toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)
        }

        mPresenter = ChangePaymentPresenter(this, this)
        mPresenter.getPlans()
    }

    /**
     * Routes the toolbar arrow through `onBackPressed` so the back analytics action is recorded
     * for it too.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        if(!modal) AnaliticsUtils.trackScreen(this, "Associação - Planos")
        else AnaliticsUtils.trackScreen(this, "Associação - Alterar Plano")

    }

    override fun onBackPressed() {
        super.onBackPressed()
        if(!modal) AnaliticsUtils.trackAction(this, "Plano - Voltar")
        else AnaliticsUtils.trackAction(this, "Trocar Plano - Fechar")
    }

    override fun showPlans(plansRes: List<Plan>) {
    }

    override fun showMessage(message: String) {
        // `progressDialog` is only assigned in `showLoader`, so this check avoids the
        // `UninitializedPropertyAccessException` that reading an unset `lateinit` would throw.
        if (this::progressDialog.isInitialized) progressDialog.dismiss()
        findViewById<TextView>(R.id.text_error).apply {
            text = message
            visibility = View.VISIBLE
        }
        // Hides the list spinner so the error text stands in its place.
        findViewById<ProgressBar>(R.id.loader_news).visibility = View.GONE
    }

    override fun showSuccessScreen() {
        if (this::progressDialog.isInitialized) progressDialog.dismiss()
        // Passes `changePlan` as `true` so the finish screen can tell a plan change apart from a
        // purchase.
        startActivity(
                intentFor<AssociationFinishActivity>("changePlan" to true, "buy" to ""))
    }

    private fun showLoader() {
        // An indeterminate, cancelable dialog whose reference is kept so the callbacks above can
        // dismiss it.
        progressDialog = ProgressDialog.show(this, "", "Carregando", true)
    }

    override fun showPaymentsForms(paymentsForms: List<PaymentPlan>, currentPaymentForm: PaymentPlan) {

    }
}
