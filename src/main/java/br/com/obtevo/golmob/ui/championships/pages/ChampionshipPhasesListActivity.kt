/*
 * Screen that lists the phases of one tournament handed over by its launching intent. onCreate
 * inflates the layout, builds the adapter and presenter, and sets up the toolbar from the "title"
 * extra. onResume then reads the "tournament" extra and renders it through showChampionships
 * without any network request. Both extras are cast without checks, so the intent must carry a
 * String title and a CompleteTournament, or the cast throws.
 */
package br.com.obtevo.golmob.ui.championships.pages

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import br.com.obtevo.R
import br.com.obtevo.adapters.ChampionshipPhaseListAdapter
import br.com.obtevo.golmob.network.CompleteTournament
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import kotlinx.android.synthetic.main.activity_championship_phase_selection.*

class ChampionshipPhasesListActivity : AppCompatActivity(), ChampionshipPhasesListContract.View {

    lateinit var mAdapter: ChampionshipPhaseListAdapter

    lateinit var mPresenter: ChampionshipPhasesListPresenter

    companion object {
        /**
         * Creates a new ChampionshipListFragment
         */
        fun newInstance() = ChampionshipListFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_championship_phase_selection)

        val title = intent.getSerializableExtra("title") as String

        mAdapter= ChampionshipPhaseListAdapter(this, this)
        mPresenter = ChampionshipPhasesListPresenter(this, this)

        LayoutUtils.setupToolbar(this, toolbar, title , true)
        // Replaces the navigation icon set by setupToolbar, so it must come after that call.
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)
    }

    override fun onResume() {
        super.onResume()
        // Rendering runs on every resume, so returning to the screen hands the same tournament to
        // the adapter again.
        AnaliticsUtils.trackScreen(this, "Classificação - Classificação")
        val championship = intent.getSerializableExtra("tournament") as CompleteTournament
        showChampionships(championship)
    }

    /**
     * ChampionshipPhasesListContract.View init
     */
    override fun showChampionships(championship: CompleteTournament) {
        loader_news.visibility = View.GONE
        // setHasFixedSize tells RecyclerView that changes to its items do not change its own size.
        recyclerview_championship_phases.setHasFixedSize(true)
        recyclerview_championship_phases.layoutManager = LinearLayoutManager(this)
        recyclerview_championship_phases.adapter = mAdapter
        mAdapter.updateList(championship)
    }

    override fun showErrorMessage(message: String) {
        loader_news.visibility = View.GONE
        text_error_news.visibility = View.VISIBLE
        text_error_news.setText(message)
    }
    /**
     * ChampionshipPhasesListContract.View end
     */
}
