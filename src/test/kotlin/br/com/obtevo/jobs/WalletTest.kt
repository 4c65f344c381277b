/*
 * Runs the card wallet flow for a newly signed-up member who already has one card. The list shows
 * that card plus an add entry. Tapping the add entry opens the card form, and paying there leads
 * to the finish screen. After the wallet resumes, the new card is listed as main. The test then
 * makes the old card main again and deletes the new one. Finally it checks that a holder rebound
 * from the add row to a card row starts no activity when clicked.
 */
package br.com.obtevo.jobs

import android.content.DialogInterface
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import br.com.obtevo.R
import br.com.obtevo.adapters.WalletAdapter
import br.com.obtevo.golmob.ui.association.AssociationFinishActivity
import br.com.obtevo.golmob.ui.settings.WalletActivity
import br.com.obtevo.golmob.ui.settings.changepayment.ChangePaymentCardActivity
import br.com.obtevo.idleUntil
import br.com.obtevo.jobs.Socio.press
import br.com.obtevo.jobs.Socio.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @Test
    fun walletAddsCardMakesMainAndDeletes() {
        val cpf = Socio.signUp()
        Socio.login(cpf)
        Socio.addCard("4111111111111111", "VISA")
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup()
        val list = wallet.get().findViewById<RecyclerView>(R.id.recyclerview_table)
        // The rows are reread on each call because the adapter rebinds after each reply. Card rows
        // and the trailing add entry share the text_card_wallet view.
        fun cards() = (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.text_card_wallet) }
        // The main card is the one row whose end-side compound drawable (index 2) is set. single()
        // fails if no row or several rows carry it.
        fun main() = cards().single { it.compoundDrawables[2] != null }.text.toString()
        // Opens the card's bottom sheet, taps the given action, then confirms the dialog that
        // follows with its positive button.
        fun manage(card: String, action: Int) {
            cards().single { it.text.toString() == card }.performClick()
            (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(action)!!.performClick()
            press(DialogInterface.BUTTON_POSITIVE)
        }
        // Two items: the card added before launch and the trailing add entry.
        idleUntil { list.adapter?.itemCount == 2 }
        assertEquals("**** **** **** 1111", main())
        // Index 1 is the add entry, and tapping it starts the card form.
        cards()[1].performClick()
        val add = started()
        // The default of true makes a missing extra fail as well. The form must be opened for
        // adding a card, not for a plan change.
        assertFalse(add.getBooleanExtra("changePlan", true))
        val form = Robolectric.buildActivity(ChangePaymentCardActivity::class.java, add).setup().get()
        mapOf(R.id.edit_card_number to "5555555555554444", R.id.edit_card_name to "ANA TESTE", R.id.edit_validity to "122031",
                R.id.edit_cvc to "321", R.id.edit_card_cpf to cpf).forEach { (id, s) -> form.findViewById<EditText>(id).setText(s) }
        form.findViewById<View>(R.id.btn_pay).performClick()
        val finish = started()
        assertEquals(AssociationFinishActivity::class.java.name, finish.component!!.className)
        val done = Robolectric.buildActivity(AssociationFinishActivity::class.java, finish).setup().get()
        assertEquals("Cadastramos o seu cartão em sua conta.", done.findViewById<TextView>(R.id.text_description).text.toString())
        // The count is expected to grow to 3 only after the pause and resume.
        wallet.pause().resume()
        idleUntil { list.adapter?.itemCount == 3 }
        assertEquals("**** **** **** 4444", main())
        manage("**** **** **** 1111", R.id.fragment_history_bottom_sheet_edit)
        idleUntil { main() == "**** **** **** 1111" }
        manage("**** **** **** 4444", R.id.fragment_history_bottom_sheet_delete)
        idleUntil { list.adapter?.itemCount == 2 }
        assertEquals(listOf("**** **** **** 1111", "Adicionar cartão"), cards().map { it.text.toString() })
        val adapter = list.adapter as WalletAdapter
        // A holder is bound first to the add entry (position 1), then to a card row (position 0).
        // After this it must no longer carry the add entry's click action, so clicking it starts
        // no activity.
        val reused = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(reused, 1)
        adapter.bindViewHolder(reused, 0)
        reused.itemView.findViewById<View>(R.id.text_card_wallet).performClick()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
