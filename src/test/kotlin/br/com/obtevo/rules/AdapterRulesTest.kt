/*
 * Checks list and pager adapters directly, without a RecyclerView on screen. rows() creates and
 * binds a holder for each position, and the View extensions read a child's text or visibility. The
 * tests cover month headers and score visibility in the calendar, and section headers and a reused
 * holder in the payment history. They also cover group headers, row colours and goal balance in
 * the standings table, and which pages the phase pager offers.
 */
package br.com.obtevo.rules

import android.graphics.drawable.ColorDrawable
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import br.com.obtevo.R
import br.com.obtevo.adapters.PhaseDetailAdapter
import br.com.obtevo.golmob.adapters.CalendarAdapter
import br.com.obtevo.golmob.adapters.PaymentHistoryAdapter
import br.com.obtevo.golmob.adapters.TableAdapter
import br.com.obtevo.golmob.models.golmob.Billing
import br.com.obtevo.golmob.network.Fase
import br.com.obtevo.golmob.network.GroupTable
import br.com.obtevo.golmob.network.Jogo
import br.com.obtevo.golmob.network.MatchRes
import br.com.obtevo.golmob.network.TeamTable
import br.com.obtevo.golmob.ui.championships.pages.phaseDetail.PhaseMatchesFragment
import br.com.obtevo.golmob.ui.championships.pages.phaseDetail.PhaseTableFragment
import br.com.obtevo.installProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdapterRulesTest {

    /**
     * Themed so that layouts inflated by the adapters can resolve theme attributes. It is used
     * both as the adapters' context and as the rows' parent context.
     */
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /** Binds every row and returns its view. */
    private fun <VH : RecyclerView.ViewHolder> rows(a: RecyclerView.Adapter<VH>) = (0 until a.itemCount).map { i ->
        a.onCreateViewHolder(FrameLayout(ctx), a.getItemViewType(i)).also { a.onBindViewHolder(it, i) }.itemView
    }

    /**
     * Both helpers throw if the row lacks a view with that id, so a missing view fails the test.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility

    @Test
    fun calendarPutsMonthHeaderWhereTheMonthChanges() {
        installProviders()
        // Only the kick-off time in epoch seconds varies. The home score "2" is the value read
        // back from text_placar_home.
        fun match(t: Long) = MatchRes("1", "Copa", "A", "B", "a", "b", "E", "2", "1", t)
        // Two March matches and then an April one, so a header appears only where the month
        // changes. A time of -1 is a match without a date: its row reads "A Definir" and hides the
        // score as INVISIBLE, which keeps its space.
        val v = rows(CalendarAdapter(listOf(match(secs(2024, 3, 2, 16, 0)), match(secs(2024, 3, 30, 16, 0)),
                match(secs(2024, 4, 6, 16, 0)), match(-1)), ctx))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), v.take(3).map { it.shown(R.id.text_month) })
        assertEquals(listOf("Março 2024", "Abril 2024"), listOf(v[0], v[2]).map { it.text(R.id.text_month) })
        // Dates use the default zone as dd/MM - HH:mm, so 2 March at 16:00 reads "02/03 - 16:00".
        assertEquals(listOf(View.VISIBLE, "2", "02/03 - 16:00"), listOf(v[0].shown(R.id.text_placar_home), v[0].text(R.id.text_placar_home), v[0].text(R.id.text_date)))
        assertEquals(listOf(View.INVISIBLE, "A Definir"), listOf(v[3].shown(R.id.text_placar_home), v[3].text(R.id.text_date)))
    }

    @Test
    fun paymentHistoryHeadsUpcomingThenPastBills() {
        // Only id and status vary. The value 49.9 and the due date 2024-05-10 fix the body text
        // checked below.
        fun bill(id: Long, status: String) = Billing(id, "2024-05-01", status, false, false, 49.9, "CREDIT", "ok",
                "MONTHLY", "Sócio Ouro", "2024-05-10", false, false, false, false, false, false, false)
        // Statuses P and W are grouped under "Faturas a vencer", and A and C under "Faturas
        // passadas". Each header shows only on the first row of its section.
        val v = rows(PaymentHistoryAdapter(ctx, listOf(bill(1, "P"), bill(2, "W"), bill(3, "A"), bill(4, "C"))))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), v.map { it.shown(R.id.text_header) })
        assertEquals(listOf("Faturas a vencer", "Faturas passadas"), listOf(v[0], v[2]).map { it.text(R.id.text_header) })
        // The title joins a status word and the bill id. The body puts value, due date and message
        // on separate lines in Brazilian number and date format.
        assertEquals(listOf("PAGO - 3", "Valor: R$ 49,90\nVencimento: 10/05/2024\nok"), listOf(v[2].text(R.id.payment_title), v[2].text(R.id.payment_text)))
        // With no upcoming bills, the first row heads the past section directly.
        assertEquals("Faturas passadas", rows(PaymentHistoryAdapter(ctx, listOf(bill(3, "A"), bill(4, "C"))))[0].text(R.id.text_header))
        // A holder bound first to an E row and then to an A row must not keep a click action that
        // opens a dialog.
        val errorThenPaid = PaymentHistoryAdapter(ctx, listOf(bill(2, "E"), bill(3, "A")))
        val reused = errorThenPaid.createViewHolder(FrameLayout(ctx), 0)
        errorThenPaid.bindViewHolder(reused, 0)
        errorThenPaid.bindViewHolder(reused, 1)
        reused.itemView.findViewById<View>(R.id.payment_card).performClick()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun tableHeadsEachGroupAndColoursClassifiedAndDemoted() {
        // The ninth and tenth arguments give the goal balance. EC Exemplo: 12 − 15 = −3. Real
        // Protótipo: 15 − 15 = 0. For "x", which is not a number, the balance text stays empty.
        fun team(pos: String, name: String, pro: String, group: String) = TeamTable(pos, pos, name, "3", "3", "1", "0", "2", pro, "15", "", group)
        // With the trailing arguments "1", "1" and 2, first place in each group gets the
        // classified colour and second place the demoted colour.
        val v = rows(TableAdapter(arrayListOf(team("1", "EC Exemplo", "12", "Grupo A"), team("2", "Sport Amostra", "x", "Grupo A"),
                team("1", "Real Protótipo", "15", "Grupo B")), "1", "1", 2, ctx))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), v.map { it.shown(R.id.layout_header) })
        assertEquals(listOf("Grupo A", "Grupo B"), listOf(v[0], v[2]).map { it.text(R.id.text_group) })
        val colour = { c: Int -> ContextCompat.getColor(ctx, c) }
        assertEquals(listOf(colour(R.color.table_classified), colour(R.color.table_demoted), colour(R.color.table_classified)),
                v.map { (it.findViewById<View>(R.id.layout_item).background as ColorDrawable).color })
        assertEquals(listOf("-3", "", "0"), v.map { it.text(R.id.text_goals_balance) })
    }

    @Test
    fun phasePagesForTableMatchesOrBoth() {
        // create() is enough here, since the pager adapter only needs a fragment manager to build
        // its fragments.
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).create().get().supportFragmentManager
        val table = listOf(GroupTable("A", listOf(), "1", "1"))
        val games = listOf(Jogo("1", listOf()))
        // Each page is described as its title plus its fragment class, so order, title and type
        // are compared together.
        fun pages(f: Fase) = PhaseDetailAdapter(fm, f).let { a -> (0 until a.count).map { "${a.getPageTitle(it)} ${a.getItem(it).javaClass.simpleName}" } }
        val t = "TABELA ${PhaseTableFragment::class.java.simpleName}"
        val m = "JOGOS ${PhaseMatchesFragment::class.java.simpleName}"
        // A table alone gives one TABELA page and matches alone give one JOGOS page. With both,
        // the table page comes first.
        assertEquals(listOf(t), pages(Fase("F", table, listOf())))
        assertEquals(listOf(m), pages(Fase("F", listOf(), games)))
        assertEquals(listOf(t, m), pages(Fase("F", table, games)))
    }
}
