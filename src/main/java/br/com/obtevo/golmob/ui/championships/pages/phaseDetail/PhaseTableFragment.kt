/*
 * Shows one phase's standings as a single scrolling list. newInstance stores the phase in the
 * arguments bundle under "fase", and onCreateView reads it back and flattens every table's teams
 * into one list, each team tagged with its group name. It hands that list to TableAdapter and
 * scrolls toward the own team. The classified count, relegated count and group size given to the
 * adapter come from the first table only. When the phase has no tables, no adapter is set and the
 * loader is not hidden.
 */
package br.com.obtevo.golmob.ui.championships.pages.phaseDetail

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.TableAdapter
import br.com.obtevo.golmob.network.Fase
import br.com.obtevo.golmob.network.TeamTable

import kotlinx.android.synthetic.main.fragment_championshiplist.view.*

class PhaseTableFragment : Fragment() {

    // Set by onCreateView; because it is lateinit, reading it before the first onCreateView
    // throws.
    lateinit var mView: View
    // Filled only from the arguments bundle, so it stays uninitialized when the argument is
    // missing or is not a Fase.
    lateinit var currentPhase: Fase

    companion object {
        /**
         * The phase reaches the fragment only through this bundle, so a fragment made with the
         * bare constructor returns a null view.
         */
        fun newInstance(currentPhase: Fase): PhaseTableFragment {
            val fragment = PhaseTableFragment()
            fragment.arguments = Bundle().apply { putSerializable("fase", currentPhase) }
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_championshiplist, container, false)

        val tableList = arrayListOf<TeamTable>()
        val cuttingIndexes = arrayListOf<Int>()

        // currentPhase comes from the arguments that newInstance sets; without them no view is
        // created at all.
        (arguments?.getSerializable("fase") as? Fase)?.let { currentPhase = it }
        if (!this::currentPhase.isInitialized) {
            return null
        } else {
            // A running total of team counts, so tables of 4 and 5 teams record 4 and then 9, the
            // end of each group in the flat list.
            var indexCounter = 0
            for (table in currentPhase.tabela) {
                indexCounter += table.times.size
                cuttingIndexes.add(indexCounter)
                val list = table.times
                for (team in list) {
                    // This changes the team objects held by currentPhase, so that each row in the
                    // flat list still carries its group.
                    team.group = table.grupo
                }
                tableList.addAll(list)
            }
        }

        mView.recyclerview_championships.setHasFixedSize(true)
        mView.recyclerview_championships.layoutManager = LinearLayoutManager(requireContext())

        // The adapter arguments read tabela[0], so they need this guard; with no tables, neither
        // the adapter nor the loader changes.
        if (currentPhase.tabela.isNotEmpty()) {
            mView.recyclerview_championships.adapter = TableAdapter(
                    tableList,
                    currentPhase.tabela[0].num_classificados,
                    currentPhase.tabela[0].num_rebaixados,
                    currentPhase.tabela[0].times.size,
                    requireContext()
            )
            val myTeamName = requireContext().getString(R.string.team_name)
            // Position of the own team, or the end of the list when it is not found
            var scrollIndex = 0
            for (t in tableList) {
                // With teams A, B and then the own team, the loop stops at 2.
                if (t.equipe == myTeamName) {
                    break
                }
                scrollIndex++
            }
            mView.recyclerview_championships.scrollToPosition(scrollIndex)
            mView.loader_news.visibility = View.GONE

        }
        return mView
    }
}
