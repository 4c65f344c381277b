/*
 * Robolectric tests of the payment history screen for the seeded member and for a new member
 * paying by bank slip. rows builds PaymentHistoryActivity and binds its first n rows through the
 * adapter. openedSlip clicks one row and returns the URL of the intent wrapped in the chooser that
 * the click starts. The first test rewrites one stored bill's status before the screen is built,
 * so the stored billing data is what the screen lists.
 */
package br.com.obtevo.jobs

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import br.com.obtevo.R
import br.com.obtevo.golmob.ui.settings.PaymentHistoryActivity
import br.com.obtevo.golmob.ui.settings.WalletActivity
import br.com.obtevo.golmob.utils.SharedPreferencesUtils as Prefs
import br.com.obtevo.jobs.Socio.ctx
import br.com.obtevo.jobs.Socio.press
import br.com.obtevo.jobs.Socio.row
import br.com.obtevo.jobs.Socio.startedClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentHistoryTest {

    /**
     * Rows are created and bound one by one from the adapter, not read from a laid-out
     * RecyclerView, so n may exceed the number of visible rows but not the number of items.
     */
    private fun rows(n: Int) = Robolectric.buildActivity(PaymentHistoryActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.recyclerview_payment_history).let { l -> (0 until n).map { l.row(it) } }

    /**
     * The click is expected to start a chooser; the slip URL is the dataString of the intent
     * inside EXTRA_INTENT, and it is null if that inner intent has no data.
     */
    private fun openedSlip(row: View): String? {
        row.findViewById<View>(R.id.payment_card).performClick()
        return started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString
    }

    @Test
    fun historyShowsBillsOpensCancelledSlipAndCardErrorLeadsToWallet() {
        Socio.login()
        val b = Prefs.getUserBillingData(ctx)!!
        // Bill 80002 is stored again with paymentStatus "E", and the other bills are left as they
        // were; the screen then titles that row "ERRO - 80002".
        Prefs.putUserBillingData(ctx, b.copy(billings = b.billings!!.map { if (it.id == 80002L) it.copy(paymentStatus = "E") else it }))
        val rows = rows(4)
        assertEquals(listOf("80001", "ERRO - 80002", "PAGO - 80003", "CANCELADO - 80004"), rows.map { it.text(R.id.payment_title) })
        // A header counts only when its view is visible, so "" marks a row that continues the
        // group above it: the first row opens "Faturas a vencer" and the second opens "Faturas
        // passadas".
        assertEquals(listOf("Faturas a vencer", "Faturas passadas", "", ""),
                rows.map { if (it.findViewById<View>(R.id.text_header).visibility == View.VISIBLE) it.text(R.id.text_header) else "" })
        assertEquals("Valor: R$ 164,70", rows[3].text(R.id.payment_text).lines()[0])
        assertEquals("Visualizar boleto", rows[3].text(R.id.payment_detail))
        // The slip URL takes the bill id in its path and the member id 301 as its memberId query.
        assertEquals("https://api.example/boleto/80004?memberId=301", openedSlip(rows[3]))
        // Clicking the failed card bill opens a dialog, and its neutral button starts
        // WalletActivity.
        rows[1].findViewById<View>(R.id.payment_card).performClick()
        press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(WalletActivity::class.java.name, startedClass())
    }

    @Test
    fun pendingBankSlipOpensThroughCheckout() {
        // Payment plan 112 is the bank slip, with plan id 112 / 10 = 11.
        Socio.login(Socio.signUp(112))
        // single() also checks that the new member has exactly one bill.
        val bill = Prefs.getUserBillingData(ctx)!!.billings!!.single().id
        val row = rows(1)[0]
        assertEquals("Faturas a vencer" to "$bill", row.text(R.id.text_header) to row.text(R.id.payment_title))
        assertEquals("https://api.example/boleto/$bill?memberId=${Prefs.getUser(ctx)!!.memberId}", openedSlip(row))
    }
}
