/*
 * Hosts the settings screen as tabs: a SettingsPagerAdapter fills the ViewPager, the TabLayout
 * takes its tabs from that pager, and a page listener logs an analytics action for each selected
 * page. Screen views and back navigation are tracked as well.
 */
package br.com.obtevo.golmob.ui.settings

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v4.view.ViewPager
import android.view.View
import br.com.obtevo.R
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import kotlinx.android.synthetic.main.activity_segmented_settings.*

class SegmentedSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_segmented_settings)
        LayoutUtils.setupToolbar(this, toolbar, "CONFIGURAÇÕES", true)
        // The debug info view is hidden unconditionally on this screen.
        textview_debug_info.visibility = View.GONE
        viewpager_settings.adapter = SettingsPagerAdapter(supportFragmentManager)
        tablayout_settings.setupWithViewPager(viewpager_settings)
        viewpager_settings.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Only index 1 is reported as the account page; any other index, including 0, is
            // reported as contact, so adding pages means revisiting this branch.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    AnaliticsUtils.trackAction(this@SegmentedSettingsActivity, "Configurações - Sua Conta")
                } else {
                    AnaliticsUtils.trackAction(this@SegmentedSettingsActivity, "Configurações - Contato")
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        AnaliticsUtils.trackScreen(this, "Usuário - Configuraçõe")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AnaliticsUtils.trackAction(this, "Configurações - Voltar")
    }
}
