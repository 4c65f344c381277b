/*
 * Shows the terms-of-use screen with a close icon in place of the toolbar's navigation icon. It
 * records a screen view on each resume and a close action on back.
 */
package br.com.obtevo.golmob.ui.association

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import br.com.obtevo.R
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils

class TermsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        LayoutUtils.setupToolbar(this, findViewById<Toolbar>(R.id.toolbar), "TERMOS DE USO", true)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)
    }

    override fun onResume() {
        super.onResume()
        AnaliticsUtils.trackScreen(this, "Associação - Termos")
    }

    override fun onBackPressed() {
        AnaliticsUtils.trackAction(this, "Termos de Uso - Fechar")
        super.onBackPressed()
        // Called after super.onBackPressed so this exit animation replaces the default: the terms
        // slide down while the screen beneath stays still.
        overridePendingTransition(R.anim.no_change,
                R.anim.slide_down_info)
    }
}
