/*
 * Shows championship names in a RecyclerView. The list starts empty and updateList replaces it
 * whole. Tapping a row logs an analytics action named after the championship and asks the owning
 * ChampionshipListFragment to load that championship's detail by id.
 */
package br.com.obtevo.golmob.adapters

import android.app.Activity
import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.obtevo.R
import br.com.obtevo.golmob.network.ChampionshipRes
import br.com.obtevo.golmob.ui.championships.pages.ChampionshipListFragment
import br.com.obtevo.golmob.utils.AnaliticsUtils

import java.util.ArrayList

class ChampionshipListAdapter(val context : Context, val activity : Activity, val fragment : ChampionshipListFragment) : RecyclerView.Adapter<ChampionshipListAdapter.ChampionshipVH>() {

    /**
     * Starts empty, so the adapter shows no rows until updateList is called.
     */
    var championships : ArrayList<ChampionshipRes> = ArrayList()


    fun updateList(newList : ArrayList<ChampionshipRes>){
        // Keeps the caller's list itself, so later edits to it by the caller show up at the next
        // refresh.
        this.championships = newList
        // Redraws every row, with no per-item change animations.
        notifyDataSetChanged()
    }

    override fun getItemCount() : Int {
        return championships.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ChampionshipVH {
        return ChampionshipVH(LayoutInflater.from(parent.context).inflate(R.layout.item_championship,parent,false))
    }

    override fun onBindViewHolder(holder: ChampionshipVH, position : Int) {
        holder.bindView(championships[position], context, activity, fragment)
    }

    class ChampionshipVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(championship: ChampionshipRes, context: Context, activity: Activity, fragment: ChampionshipListFragment) {
            itemView.findViewById<TextView>(R.id.text_championship).text = championship.nome
            // The listener is set again on each bind, so a recycled card always acts on the
            // championship it currently shows.
            itemView.findViewById<CardView>(R.id.card_item).setOnClickListener {
                // The action label is the fixed "Classificação -" prefix followed by the
                // championship name.
                AnaliticsUtils.trackAction(activity, "Classificação -${championship.nome}")
                fragment.loadChampionshipDetail(championship.id)
            }

        }
    }
}
