/*
 * Lists the phases of a tournament as clickable cards; tapping one logs an analytics action and
 * opens PhaseDetailActivity for that phase with a slide-in transition. The list stays empty until
 * updateList supplies a tournament, which also triggers a full rebind.
 */
package br.com.obtevo.adapters

import android.app.Activity
import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.obtevo.R
import br.com.obtevo.golmob.network.CompleteTournament
import br.com.obtevo.golmob.network.Fase
import br.com.obtevo.golmob.ui.championships.pages.phaseDetail.PhaseDetailActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils

import org.jetbrains.anko.startActivity

class ChampionshipPhaseListAdapter(val context: Context, val activity: Activity) : RecyclerView.Adapter<ChampionshipPhaseListAdapter.ChampionshipVH>() {

    lateinit var tournament: CompleteTournament
    /**
     * Guards reads of the lateinit tournament, which would throw
     * UninitializedPropertyAccessException before updateList is first called.
     */
    var didInitChampionship = false

    fun updateList(tournament: CompleteTournament) {
        this.tournament = tournament
        this.didInitChampionship = true
        notifyDataSetChanged()

    }

    override fun getItemCount(): Int {
        if (!didInitChampionship) {
            return 0
        }
        // A null fases list counts as 0 rows, so onBindViewHolder runs only on a
        // non-null list.
        return tournament.fases?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChampionshipVH {
        return ChampionshipVH(LayoutInflater.from(parent.context).inflate(R.layout.item_championship, parent, false))
    }

    override fun onBindViewHolder(holder: ChampionshipVH, position: Int) {
        holder.bindView(this.tournament.fases[position], this.context, this.activity)

    }

    class ChampionshipVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(championshipPhase: Fase, context: Context, activity: Activity) {

            itemView.findViewById<TextView>(R.id.text_championship).text = championshipPhase.nome

            itemView.findViewById<CardView>(R.id.card_item).setOnClickListener {
                AnaliticsUtils.trackAction(activity, "Classificação -${championshipPhase.nome}")
                // The title extra is the phase name currently shown in the row, and fase carries
                // the phase object itself; Anko puts both pairs into the Intent extras.
                context.startActivity<PhaseDetailActivity>("title" to itemView.findViewById<TextView>(R.id.text_championship).text, "fase" to championshipPhase)
                // Called right after startActivity so it replaces the default animation for that
                // launch.
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }
        }

    }

}
