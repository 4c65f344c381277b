/*
 * Shows one Jogo: its rodada as a header and its partidas in a list. newInstance stores the Jogo
 * as a Serializable under "jogo", and onCreateView reads it back from there. It then wires the
 * list into a PhaseMatchesAdapter.
 */
package br.com.obtevo.golmob.ui.championships.pages.phaseDetail

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.PhaseMatchesAdapter
import br.com.obtevo.golmob.network.Jogo

class PhaseMatchesDetailFragment : Fragment() {

    /**
     * Read by onCreateView from the arguments that newInstance sets, so a restored page has it too.
     */
    lateinit var currentMatches: Jogo

    lateinit var mAdapter: PhaseMatchesAdapter

    companion object {
        fun newInstance(currentMatches: Jogo): PhaseMatchesDetailFragment {
            val fragment = PhaseMatchesDetailFragment()
            fragment.arguments = Bundle().apply { putSerializable("jogo", currentMatches) }
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_phase_matches, container, false)
        // The !! throws when the fragment was created without newInstance, since arguments is then
        // null.
        currentMatches = arguments!!.getSerializable("jogo") as Jogo
        view.findViewById<TextView>(R.id.header_text).text = currentMatches.rodada
        mAdapter = PhaseMatchesAdapter(currentMatches.partidas, requireActivity())
        view.findViewById<RecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(requireActivity())
        view.findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter

        return view
    }
}
