/*
 * Shows a championship list in a RecyclerView and opens a tournament's detail screen when one is
 * chosen. On creation it wires the adapter, builds the presenter and asks it for the list. The
 * adapter receives this fragment, which lets the adapter call loadChampionshipDetail. That call
 * shows a modal progress dialog and asks the presenter for the full tournament. The result either
 * opens a phase screen or reports an error, and both paths dismiss the dialog first.
 */
package br.com.obtevo.golmob.ui.championships.pages

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.ChampionshipListAdapter
import br.com.obtevo.golmob.network.ChampionshipRes
import br.com.obtevo.golmob.network.CompleteTournament
import br.com.obtevo.golmob.ui.championships.pages.phaseDetail.PhaseDetailActivity

import kotlinx.android.synthetic.main.fragment_championshiplist.view.*

import org.jetbrains.anko.startActivity

class ChampionshipListFragment: Fragment(), ChampionshipListContract.View {

    lateinit var mView: View

    lateinit var mAdapter: ChampionshipListAdapter

    lateinit var mPresenter: ChampionshipListPresenter

    /**
     * Set only by showLoader, so callbacks that can run before any detail request check
     * isInitialized before dismissing it.
     */
    lateinit var progressDialog: ProgressDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_championshiplist, container, false)

        mAdapter = ChampionshipListAdapter(requireContext(), requireActivity(), this)
        mView.recyclerview_championships.setHasFixedSize(true)
        mView.recyclerview_championships.layoutManager = LinearLayoutManager(requireContext())
        mView.recyclerview_championships.adapter = mAdapter

        mPresenter = ChampionshipListPresenter(this, requireContext())
        mPresenter.getChampionships()

        return mView
    }

    override fun showChampionships(championships: List<ChampionshipRes>) {
        mView.loader_news.visibility = View.GONE
        // The cast requires the presenter to pass an ArrayList; any other List implementation
        // throws ClassCastException.
        mAdapter.updateList(championships as ArrayList)
    }

    override fun loadChampionshipDetail(tournament: String) {
        showLoader()
        mPresenter.getChampionshipInfo(tournament)
    }

    override fun showChampionshipDetail(tournament: CompleteTournament) {
        if (this::progressDialog.isInitialized) {
            progressDialog.dismiss()
        }
        // Stops when the fragment is no longer attached, because the requireContext calls below
        // would throw.
        if (context == null) return
        // A tournament with exactly one phase opens that phase directly. Zero or several phases
        // open the phase list instead; for example, three phases go to
        // ChampionshipPhasesListActivity.
        if (tournament.fases.size == 1) {
            requireContext().startActivity<PhaseDetailActivity>("title" to tournament.titulo, "fase" to tournament.fases.first())
            requireActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        } else {
            requireContext().startActivity<ChampionshipPhasesListActivity>("title" to tournament.titulo, "tournament" to tournament)
            requireActivity().overridePendingTransition(R.anim.slide_up_info, R.anim.no_change)
        }
    }

    override fun showErrorMessage(message: String) {
        if (this::progressDialog.isInitialized) {
            progressDialog.dismiss()
        }
        // Every error hides the list loader and shows the error text. This includes a failed
        // detail request after the list has already loaded.
        mView.loader_news.visibility = View.GONE
        mView.text_error_news.visibility = View.VISIBLE
        mView.text_error_news.text = message
    }

    private fun showLoader() {
        // Each call replaces the field with a new indeterminate dialog, so later dismiss calls
        // reach only the dialog stored last.
        progressDialog = ProgressDialog.show(requireContext(), "", "Carregando", true)
    }

    companion object {
        fun newInstance(): ChampionshipListFragment = ChampionshipListFragment()
    }
}
