/*
 * Shows the matches of a phase as item_calendar rows with team names, shields, scores, and a
 * championship and stadium line. A negative horario means the time is not set, so the date reads
 * "A Definir" and both scores are hidden. Otherwise horario becomes a Date. Scores appear only
 * once that moment has passed, and the date text comes from match.date and match.localTime.
 */
package br.com.obtevo.golmob.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.obtevo.R
import br.com.obtevo.golmob.network.MatchRes

import com.squareup.picasso.Picasso

import java.util.Date

class PhaseMatchesAdapter(val matchList: List<MatchRes>, val context: Context): RecyclerView.Adapter<PhaseMatchesAdapter.MatchVH>() {

  override fun getItemCount(): Int {
    return matchList.size
  }

  override fun onBindViewHolder(holder: MatchVH, position: Int) {
    val match = matchList[position]
    holder.bindView(match)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchVH {
    return MatchVH(LayoutInflater.from(parent.context).inflate(R.layout.item_calendar, parent, false))
  }

  class MatchVH(itemView: View?): RecyclerView.ViewHolder(itemView) {

    fun bindView(match: MatchRes) {
      // The shared calendar layout has a month header that this list always hides.
      itemView.findViewById<TextView>(R.id.text_month).visibility = View.GONE
      itemView.findViewById<TextView>(R.id.text_home).text = match.time1
      itemView.findViewById<TextView>(R.id.text_away).text = match.time2

      // Each branch sets score visibility, so a recycled row never keeps scores from a previous
      // match.
      if (match.horario < 0L) {
        itemView.findViewById<TextView>(R.id.text_date).text = "A Definir"
        itemView.findViewById<TextView>(R.id.text_placar_home).visibility = View.INVISIBLE
        itemView.findViewById<TextView>(R.id.text_placar_away).visibility = View.INVISIBLE
      }
      else {
        // horario is in seconds
        val date = Date(match.horario * 1000)
        // For example, horario 1000 gives Date(1000000 ms), long before now, so the scores show. A
        // kickoff later than the current time hides them.
        if (date.before(Date())) {
          itemView.findViewById<TextView>(R.id.text_placar_home).visibility = View.VISIBLE
          itemView.findViewById<TextView>(R.id.text_placar_away).visibility = View.VISIBLE
          itemView.findViewById<TextView>(R.id.text_placar_home).text = match.placar1
          itemView.findViewById<TextView>(R.id.text_placar_away).text = match.placar2
        }
        else {
          itemView.findViewById<TextView>(R.id.text_placar_home).visibility = View.INVISIBLE
          itemView.findViewById<TextView>(R.id.text_placar_away).visibility = View.INVISIBLE
        }
        itemView.findViewById<TextView>(R.id.text_date).text = "${match.date} - ${match.localTime}"
      }

      // The placeholder shield is shown while the club shield image loads.
      Picasso.get().load(match.shieldHome).placeholder(R.drawable.escudo_clube_placeholder).into(itemView.findViewById<ImageView>(R.id.img_home))
      Picasso.get().load(match.shieldAway).placeholder(R.drawable.escudo_clube_placeholder).into(itemView.findViewById<ImageView>(R.id.img_away))

      // The championship and the stadium go on two lines of the same TextView.
      itemView.findViewById<TextView>(R.id.text_championship_time).text = match.campeonato + "\n" + match.estadio
    }
  }
}
