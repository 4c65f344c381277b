/*
 * Drives the Championships tab of the main screen against the local server. open taps the row with
 * a given name and returns the intent the app starts; pages builds PhaseDetailActivity from such
 * an intent and reads its tab titles. The tests check that a championship opens either its phase
 * or its phase list, that phase pages survive recreation, that a tap answered after leaving the
 * tab starts nothing, and the calendar's rows and scroll position.
 */
package br.com.obtevo.jobs

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import br.com.obtevo.R
import br.com.obtevo.awaitServer
import br.com.obtevo.golmob.ui.championships.pages.ChampionshipPhasesListActivity
import br.com.obtevo.golmob.ui.championships.pages.phaseDetail.PhaseDetailActivity
import br.com.obtevo.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChampionshipsTest {

    /**
     * Waits until each of the count rows is on screen, picks the first whose championship text
     * equals name and taps its card. With no match, first throws.
     */
    private fun open(a: Activity, list: Int, count: Int, name: String): Intent {
        val rv = a.findViewById<RecyclerView>(list)
        (0 until count).map { rv.row(it, count) }.first { it.text(R.id.text_championship) == name }.findViewById<View>(R.id.card_item).performClick()
        return started()
    }

    private fun pages(intent: Intent): List<String> {
        val detail = Robolectric.buildActivity(PhaseDetailActivity::class.java, intent).setup().get()
        // One frame lets the pager's fragments and tabs settle before the titles are read.
        frame()
        val tabs = detail.findViewById<TabLayout>(R.id.tablayout_phase_detail)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    @Test
    fun championshipOpensItsPhaseOrPhaseList() {
        awaitServer()
        val main = launchMain()
        main.tab(R.id.tab4)
        val cup = open(main, R.id.recyclerview_championships, 2, "Copa Regional")
        assertEquals("PhaseDetailActivity", cup.screen())
        // Copa Regional starts PhaseDetailActivity directly, with both a table page and a games
        // page.
        assertEquals(listOf("TABELA", "JOGOS"), pages(cup))
        val league = open(main, R.id.recyclerview_championships, 2, "Campeonato Estadual")
        assertEquals("ChampionshipPhasesListActivity", league.screen())
        val phases = Robolectric.buildActivity(ChampionshipPhasesListActivity::class.java, league).setup().get()
        val semi = open(phases, R.id.recyclerview_championship_phases, 2, "Semifinal")
        assertEquals("Semifinal", semi.getCharSequenceExtra("title").toString())
        assertEquals(listOf("JOGOS"), pages(semi))
    }

    @Test
    fun phasePagesSurviveRecreationAndLeavingTheListDropsTheDetail() {
        awaitServer()
        val main = launchMain()
        main.tab(R.id.tab4)
        val cup = open(main, R.id.recyclerview_championships, 2, "Copa Regional")
        // recreate destroys the activity and rebuilds it from saved state, so the checks below
        // read restored pages.
        val detail = Robolectric.buildActivity(PhaseDetailActivity::class.java, cup).setup().recreate().get()
        frame()
        assertEquals(4, detail.findViewById<RecyclerView>(R.id.recyclerview_championships).adapter!!.itemCount)
        assertEquals("1ª Rodada", detail.text(R.id.header_text))
        // Taps the first championship again, then switches to the home tab at once, before the
        // reply arrives.
        main.findViewById<RecyclerView>(R.id.recyclerview_championships).row(0, 2).findViewById<View>(R.id.card_item).performClick()
        main.findViewById<View>(R.id.tab1).performClick()
        main.supportFragmentManager.executePendingTransactions()
        // The latest dialog is the loader for that request; once it closes, the reply has been
        // handled.
        val loader = ShadowDialog.getLatestDialog()
        idleUntil { !loader.isShowing }
        // No screen starts, because leaving the list dropped the pending detail.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun calendarShowsMonthsScoresAndScrollsToNextGame() {
        awaitServer()
        val main = launchMain()
        main.tab(R.id.tab4)
        main.findViewById<TabLayout>(R.id.tablayout_championships).getTabAt(1)!!.select()
        val rv = main.findViewById<RecyclerView>(R.id.recyclerview_calendar)
        idleUntil { rv.adapter?.itemCount == 7 }
        frame()
        val lm = rv.layoutManager as LinearLayoutManager
        // After loading, the list has scrolled itself past the first row.
        assertTrue(lm.findFirstVisibleItemPosition() > 0)
        // Row 4 is Sport Amostra's upcoming game, whose score view stays INVISIBLE.
        val next = rv.row(4, 7)
        assertEquals("Sport Amostra", next.text(R.id.text_home))
        assertEquals(View.INVISIBLE, next.findViewById<View>(R.id.text_placar_home).visibility)
        // Scrolling back to the top lets row 0 be bound before it is read.
        rv.scrollToPosition(0)
        val first = rv.row(0, 7)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.text_month).visibility)
        // The first row carries the month header and a finished game, EC Exemplo 2 to 1.
        assertEquals(listOf("EC Exemplo", "2", "1"), listOf(R.id.text_home, R.id.text_placar_home, R.id.text_placar_away).map { first.text(it) })
    }
}
