/*
 * Shows one phase of a championship. onCreate reads the title and the serialized Fase from the
 * intent and sets up the toolbar. It then hands the phase to a PhaseDetailAdapter that fills the
 * view pager, whose pages the tab layout mirrors.
 */
package br.com.obtevo.golmob.ui.championships.pages.phaseDetail

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

import br.com.obtevo.R
import br.com.obtevo.adapters.PhaseDetailAdapter
import br.com.obtevo.golmob.network.Fase
import br.com.obtevo.golmob.utils.LayoutUtils

import kotlinx.android.synthetic.main.activity_phase_detail.*

/**
 * One phase of a championship: its table and/or matches pages, from the "fase" extra.
 */
class PhaseDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phase_detail)

        val title = intent.getCharSequenceExtra("title").toString()
        val phase = intent.getSerializableExtra("fase") as Fase

        LayoutUtils.setupToolbar(this, toolbar, title, true)
        // Set after setupToolbar, so the close drawable replaces the icon that the up setting put
        // there.
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)

        viewpager_phase_detail.adapter = PhaseDetailAdapter(supportFragmentManager, phase)
        tablayout_phase_detail.setupWithViewPager(viewpager_phase_detail)
    }
}
