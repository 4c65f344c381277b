/*
 * Tests the standings screen end to end. It starts TableActivity with a title and a championship
 * id, then checks the action bar title, the first row's group name and figures, and that the next
 * row of the same group hides its header. After scrolling, it checks that a later group's header
 * shows.
 */
package br.com.obtevo.jobs

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import br.com.obtevo.R
import br.com.obtevo.awaitServer
import br.com.obtevo.golmob.ui.championships.table.TableActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TableTest {

    @Test
    fun standingsShowGroupsOfTheChampionship() {
        awaitServer()
        val intent = Intent(RuntimeEnvironment.getApplication(), TableActivity::class.java)
                .putExtra("title", "Campeonato Estadual").putExtra("id", "101")
        val screen = Robolectric.buildActivity(TableActivity::class.java, intent).setup().get()
        assertEquals("Campeonato Estadual", screen.supportActionBar!!.title)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_table)
        val first = list.row(0, 8)
        assertEquals("Grupo A", first.text(R.id.text_group))
        assertEquals(listOf("1", "EC Exemplo", "9", "4"), listOf(R.id.text_classification, R.id.text_name, R.id.text_points, R.id.text_goals_balance).map { first.text(it) })
        // Only the first row of a group shows its header layout, so row 1, still in Grupo A, has
        // that layout gone.
        assertEquals(View.GONE, list.row(1, 8).findViewById<View>(R.id.layout_header).visibility)
        // Scrolling near the end makes the RecyclerView lay out later rows, which is where the
        // Grupo B header is looked for.
        list.scrollToPosition(7)
        assertEquals("Grupo B", list.row(4, 8).text(R.id.text_group))
    }
}
