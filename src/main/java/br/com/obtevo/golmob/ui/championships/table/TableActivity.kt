/*
 * Screen that shows a championship's classification. onCreate reads the "title" and "id" extras,
 * creates a TablePresenter with itself as the view and asks it for the table. The presenter later
 * calls showTable or showErrorMessage. showTable flattens every group's teams into one list tagged
 * with their group name, builds a TableAdapter from the first group's counts and scrolls toward
 * the own team. Going back plays a slide-down exit animation.
 */
package br.com.obtevo.golmob.ui.championships.table

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log

import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.TableAdapter
import br.com.obtevo.golmob.network.TableRes
import br.com.obtevo.golmob.network.TeamTable
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils

import kotlinx.android.synthetic.main.activity_table.*

class TableActivity : AppCompatActivity(), TableContract.View {

    lateinit var presenter: TablePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_table)

        // Both extras must be present as strings, because these casts throw otherwise.
        val title = intent.getSerializableExtra("title") as String
        val id = intent.getSerializableExtra("id") as String
        // The activity serves as the presenter's view and also as the Context for its error
        // strings.
        presenter = TablePresenter(this, this)

        // Results arrive later, through showTable or showErrorMessage.
        presenter.getTable(id)

        LayoutUtils.setupToolbar(this, toolbar, title, true)
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so each return to the screen is tracked again.
        AnaliticsUtils.trackScreen(this, "Classificação - Classificação")
    }

    override fun showTable(table: TableRes) {

        val tableList = arrayListOf<TeamTable>()
        val cuttingIndexes = arrayListOf<Int>()
        var indexCounter = 0
        // Each entry in cuttingIndexes is a cumulative team count, so groups of 4 and 4 teams give
        // [4, 8].
        for (group in table.grupos) {
            indexCounter += group.times.size
            cuttingIndexes.add(indexCounter)
            val list = group.times
            for (team in list) {
                // Tags each team object with its group name before it joins the flat list.
                team.group = group.grupo
            }
            tableList.addAll(list)
        }

        Log.d("ninja", cuttingIndexes.toString())


        loader_news.visibility = android.view.View.GONE
        recyclerview_table.setHasFixedSize(true)
        recyclerview_table.layoutManager = LinearLayoutManager(this)

        // Reading grupos[0] relies on the presenter passing only responses with a non-empty grupos
        // list.
        recyclerview_table.adapter = TableAdapter(
                tableList,
                table.grupos[0].num_classificados,
                table.grupos[0].num_rebaixados,
                table.grupos[0].times.size,
                this)
        val myTeamName = this.applicationContext.getString(R.string.team_name)
        // Index of the group holding the own team, or the group count when it is not found
        var scrollIndex = 0
        // The labeled break leaves both loops at the first match, so the own team in the second
        // group gives scrollIndex 1.
        loop@ for (group in table.grupos) {
            for (t in group.times) {
                if (t.equipe == myTeamName) {
                    break@loop
                }
            }
            scrollIndex++
        }
        recyclerview_table.scrollToPosition(scrollIndex)

    }

    override fun showErrorMessage(message: String) {
        // Shows the message and hides the loader, so an error never leaves the spinner running.
        text_error_news.visibility = android.view.View.VISIBLE
        text_error_news.text = message
        loader_news.visibility = android.view.View.GONE
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Called after the back press so the closing screen slides down instead of using the
        // default transition.
        overridePendingTransition(R.anim.no_change, R.anim.slide_down_info)
    }
}
