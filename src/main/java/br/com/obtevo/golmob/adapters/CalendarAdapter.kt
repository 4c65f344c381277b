/*
 * Lists matches in a RecyclerView and puts a month heading above the first match of each month.
 * onBindViewHolder compares each match's month with the one before it to set the header flag.
 * MatchVH then fills in the teams, date, scores, shields and championship text. Scores appear only
 * once the match time is in the past, and a negative time means the date is not yet set.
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

class CalendarAdapter(val matchList : List<MatchRes>, val context: Context) : RecyclerView.Adapter<CalendarAdapter.MatchVH>() {

    override fun getItemCount(): Int {
        return matchList.size
    }

    override fun onBindViewHolder(holder: MatchVH, position: Int) {
        // The header flag comes from comparing neighbouring items, so headings group correctly
        // only if matchList is ordered by month. For months [Mar, Mar, Apr], headers show at
        // positions 0 and 2. Only month is compared, not year. Checking position == 0 first avoids
        // reading index -1.
        holder.bindView(position == 0 || matchList[position].month != matchList[position - 1].month, matchList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchVH {
        return MatchVH(LayoutInflater.from(parent.context).inflate(R.layout.item_calendar,parent,false))
    }

    class MatchVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(header: Boolean, match : MatchRes) {
            if(header) {
                itemView.findViewById<TextView>(R.id.text_month).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.text_month).text = "${match.month} ${match.year}"
            } else {
                // GONE removes the heading's space, so non-first rows of a month sit tight.
                itemView.findViewById<TextView>(R.id.text_month).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.text_home).text = match.time1
            itemView.findViewById<TextView>(R.id.text_away).text = match.time2

            // A negative horario marks a match with no date yet. INVISIBLE hides the scores but
            // keeps their layout space.
            if(match.horario < 0) {
                itemView.findViewById<TextView>(R.id.text_date).text = "A Definir"

                itemView.findViewById<TextView>(R.id.text_placar_home).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.text_placar_away).visibility = View.INVISIBLE

            } else {
                // horario is treated as seconds and multiplied by 1000 to get the milliseconds
                // Date expects. Scores show only when that moment is earlier than the current
                // time.
                if(Date(match.horario * 1000).before(Date())){
                    itemView.findViewById<TextView>(R.id.text_placar_home).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.text_placar_away).visibility = View.VISIBLE

                    itemView.findViewById<TextView>(R.id.text_placar_home).text = match.placar1
                    itemView.findViewById<TextView>(R.id.text_placar_away).text = match.placar2
                }else {
                    itemView.findViewById<TextView>(R.id.text_placar_home).visibility = View.INVISIBLE
                    itemView.findViewById<TextView>(R.id.text_placar_away).visibility = View.INVISIBLE
                }

                // The visible date comes from the date and localTime fields, not from horario.
                itemView.findViewById<TextView>(R.id.text_date).text = "${match.date} - ${match.localTime}"

            }

            // Picasso shows the placeholder shield while each image loads and fills the ImageView
            // when it arrives.
            Picasso.get().load(match.shieldHome).placeholder(R.drawable.escudo_clube_placeholder).into(itemView.findViewById<ImageView>(R.id.img_home))
            Picasso.get().load(match.shieldAway).placeholder(R.drawable.escudo_clube_placeholder).into(itemView.findViewById<ImageView>(R.id.img_away))

            // The championship and stadium appear on two lines in one TextView.
            itemView.findViewById<TextView>(R.id.text_championship_time).text = "${match.campeonato}\n${match.estadio}"
        }
    }
}
