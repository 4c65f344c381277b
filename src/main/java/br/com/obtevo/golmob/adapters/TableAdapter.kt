/*
 * Renders a standings table, possibly split into groups, from TeamTable rows whose numeric fields
 * arrive as strings. For each row, onBindViewHolder decides whether the row starts a new group and
 * whether its position is in the top classified band or the bottom demoted band. TableVH then
 * fills the text fields, and setColor applies the text style and background. Rows of the same
 * group must be adjacent, since a header appears wherever the group differs from the row above.
 * The row whose team name equals the team_name string resource gets the main text style.
 */
package br.com.obtevo.golmob.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.obtevo.R
import br.com.obtevo.golmob.network.TeamTable
import kotlinx.android.synthetic.main.item_table.view.*

class TableAdapter(private val teams: ArrayList<TeamTable>, private val classified: String, private val demoted: String, private val quantify: Int,val context: Context
) : RecyclerView.Adapter<TableAdapter.TableVH>() {

    override fun getItemCount() = teams.size

    override fun onBindViewHolder(holder: TableVH, position: Int) {
        // A header appears on the first row and wherever the group changes. For example, groups A,
        // A, B give headers on rows 0 and 2, and a group that comes back later gets a second
        // header.
        val isHeader: Boolean =
                if (position == 0 || teams[position].group != teams[position - 1].group) {
                    true
                } else {
                    false
                }
        // Positions at or below classified are highlighted, and positions above quantify minus
        // demoted are marked as demoted. For example, classified "4", demoted "4" and quantify 20
        // highlight positions 1 to 4 and mark 17 to 20.
        try {
            holder.bindView(teams[position],
                    isHeader,
                    teams[position].posicao.toInt() <= classified.toInt(),
                    teams[position].posicao.toInt() > quantify - demoted.toInt(),
                    context)
        } catch (e: NumberFormatException) {
            // If posicao, classified or demoted is not an integer, the row is shown with neither
            // band.
            holder.bindView(teams[position], isHeader, false, false, context)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableVH {
        return TableVH(LayoutInflater.from(parent.context).inflate(R.layout.item_table, parent, false))
    }

    class TableVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(team: TeamTable, header: Boolean, highlight: Boolean, demoted: Boolean, context: Context) {
            if (header) {
                itemView.layout_header.visibility = View.VISIBLE
                itemView.text_group.text = team.group
            } else {
                itemView.layout_header.visibility = View.GONE
            }

            setColor(team.equipe == context.getString(R.string.team_name), highlight, demoted, context)

            itemView.text_classification.text = team.posicao
            itemView.text_name.text = team.equipe
            itemView.text_points.text = team.pontos_ganhos
            itemView.text_games.text = team.jogos
            itemView.text_wins.text = team.vitorias
            itemView.text_draws.text = team.empates
            itemView.text_loses.text = team.derrotas
            try {
                // Goal difference is computed from the string fields, e.g. 30 and 12 give "18".
                // Any parse failure leaves the field blank.
                itemView.text_goals_balance.text = (team.gols_pro.toInt() - team.gols_contra.toInt()).toString()
            } catch (e: Exception) {
                itemView.text_goals_balance.text = ""
            }

            itemView.text_goals_pro.text = team.gols_pro
            itemView.text_goals_con.text = team.gols_contra
        }

        /**
         * Each branch sets every style and the background, because the holder is reused and would
         * otherwise keep the previous row's look.
         */
        private fun setColor(team: Boolean, classified: Boolean, demoted: Boolean, context: Context) {
            if (team) {
                TextViewCompat.setTextAppearance(itemView.text_classification, R.style.competition_table_item_main)
                TextViewCompat.setTextAppearance(itemView.text_name, R.style.competition_table_item_main)
                TextViewCompat.setTextAppearance(itemView.text_points, R.style.competition_table_item_main)
                TextViewCompat.setTextAppearance(itemView.text_games, R.style.competition_table_item_main)
                TextViewCompat.setTextAppearance(itemView.text_wins, R.style.competition_table_item_main)
                TextViewCompat.setTextAppearance(itemView.text_draws, R.style.competition_table_item_main)
                TextViewCompat.setTextAppearance(itemView.text_loses, R.style.competition_table_item_main)
                TextViewCompat.setTextAppearance(itemView.text_goals_balance, R.style.competition_table_item_main)
                TextViewCompat.setTextAppearance(itemView.text_goals_pro, R.style.competition_table_item_main)
                TextViewCompat.setTextAppearance(itemView.text_goals_con, R.style.competition_table_item_main)
            } else {
                TextViewCompat.setTextAppearance(itemView.text_classification, R.style.competition_table_item)
                TextViewCompat.setTextAppearance(itemView.text_name, R.style.competition_table_item)
                TextViewCompat.setTextAppearance(itemView.text_points, R.style.competition_table_item)
                TextViewCompat.setTextAppearance(itemView.text_games, R.style.competition_table_item)
                TextViewCompat.setTextAppearance(itemView.text_wins, R.style.competition_table_item)
                TextViewCompat.setTextAppearance(itemView.text_draws, R.style.competition_table_item)
                TextViewCompat.setTextAppearance(itemView.text_loses, R.style.competition_table_item)
                TextViewCompat.setTextAppearance(itemView.text_goals_balance, R.style.competition_table_item)
                TextViewCompat.setTextAppearance(itemView.text_goals_pro, R.style.competition_table_item)
                TextViewCompat.setTextAppearance(itemView.text_goals_con, R.style.competition_table_item)
            }
            // Classified is checked first, so a row in both bands (possible when the bands overlap
            // in a small table) gets the classified color.
            if (classified) {
                itemView.layout_item.setBackgroundColor(ContextCompat.getColor(context, R.color.table_classified))
            } else if (demoted) {
                itemView.layout_item.setBackgroundColor(ContextCompat.getColor(context, R.color.table_demoted))
            } else {
                // Color 0 makes the background fully transparent.
                itemView.layout_item.setBackgroundColor(0)
            }
        }
    }
}
