/*
 * Shows a closable screen listing benefits and partners. onCreate sets up the toolbar and fills
 * one RecyclerView with both lists read through BenefitsUtils. onResume records a screen view.
 * onBackPressed records the close action before leaving with a slide-down exit animation.
 */
package br.com.obtevo.golmob.ui.member

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import br.com.obtevo.R
import br.com.obtevo.adapters.BenefitsAdapter
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.utils.BenefitsUtils
import kotlinx.android.synthetic.main.activity_benefits.*

class BenefitsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefits)

        LayoutUtils.setupToolbar(this, toolbar, "BENEFÍCIOS", true)
        // Runs after setupToolbar, so this close icon replaces any navigation icon that call may
        // have set.
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)

        val benefits = BenefitsUtils.getBenefits(this)
        val partners = BenefitsUtils.getPartners(this)

        recyclerview_benefits.setHasFixedSize(true)
        recyclerview_benefits.layoutManager = LinearLayoutManager(this)
        recyclerview_benefits.adapter = BenefitsAdapter(this, benefits, partners)
    }

    override fun onResume() {
        super.onResume()

        // Placed in onResume so the view is tracked each time the screen returns to the
        // foreground, not only when it is created.
        AnaliticsUtils.trackScreen(this, "Benefícios")
    }

    override fun onBackPressed() {
        AnaliticsUtils.trackAction(this, "Benefícios - Fechar")

        super.onBackPressed()
        // Called after super.onBackPressed so the slide-down animation applies to this activity's
        // exit.
        overridePendingTransition(R.anim.no_change, R.anim.slide_down_info)
    }
}
