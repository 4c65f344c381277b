/*
 * Robolectric tests of joining through the app, from plan choice to payment. UserSteps holds the
 * shared actions: fill focuses a field and replaces its text, click taps a view, and open checks
 * which activity was started before building it from that intent. toPaymentForm runs plans, member
 * data and terms, trying a CPF that is already registered before a fresh one, and returns the
 * payment form with the CPF used. The card and bank slip tests continue from that form, while two
 * shorter tests build their screens from a plan stored by hand in slipFirst.
 */
package br.com.obtevo.jobs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import br.com.obtevo.R
import br.com.obtevo.awaitServer
import br.com.obtevo.golmob.models.golmob.RegisterMemberRes
import br.com.obtevo.golmob.models.golmob.SignupPaymentPlan
import br.com.obtevo.golmob.models.golmob.SignupUserPlanData
import br.com.obtevo.golmob.ui.association.AssociationFinishActivity
import br.com.obtevo.golmob.ui.association.paymentForm.PaymentFormActivity
import br.com.obtevo.golmob.ui.association.plans.PlansActivity
import br.com.obtevo.golmob.ui.association.user.UserAssociationActivity
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.idleUntil
import br.com.obtevo.installProviders
import br.com.obtevo.offline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What a user does on these screens: type into a field (focusing it), open the screen the app started. */
internal object UserSteps {
    /**
     * A getter, so the current Robolectric application is read at each use.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Focus is requested first so focus-change listeners run; clearing before setting means text
     * watchers see the empty text before the new value.
     */
    fun fill(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).run { requestFocus(); setText(""); setText(text) }

    fun click(a: Activity, id: Int) = a.findViewById<TextView>(id).performClick()

    /**
     * Fails unless the next started activity is of class cls, then builds and sets up that
     * activity from the same intent so it gets its extras.
     */
    fun <T : Activity> open(cls: Class<T>): T {
        val intent = started()
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val app get() = UserSteps.app

    /** Plans → member data (registered CPF, terms) → payment form; returns the form and the CPF used. */
    private fun toPaymentForm(planIndex: Int): Pair<PaymentFormActivity, String> = UserSteps.run {
        awaitServer()
        installProviders()
        val plans = Robolectric.buildActivity(PlansActivity::class.java, Intent(app, PlansActivity::class.java)).setup().get()
        val list = plans.findViewById<RecyclerView>(R.id.recyclerview_plans)
        // The plans load asynchronously, and planIndex 0 or 1 picks one of the two plan rows.
        idleUntil { list.childCount == 2 }
        list.getChildAt(planIndex).performClick()
        click(plans, R.id.btn_next)
        val user = open(UserAssociationActivity::class.java)
        click(user, R.id.text_terms)
        // The terms link opens the terms URL as intent data.
        assertEquals("https://api.example/files/termos-de-uso.html", started().data.toString())
        val cpf = freshCpf()
        fill(user, R.id.edit_name, "Torcedor Teste")
        fill(user, R.id.edit_email, "socio$cpf@mail.example")
        // The seed CPF is typed first on purpose; with the birth date it triggers the "CPF já
        // cadastrado" error and a dialog.
        fill(user, R.id.edit_cpf, "52998224725")
        fill(user, R.id.edit_date, "14031985")
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("CPF já cadastrado", user.findViewById<TextInputLayout>(R.id.layout_cpf).error)
        // The dialog's positive button clears the CPF field, and the test waits until it is empty
        // before typing the fresh CPF.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { user.text(R.id.edit_cpf) == "" }
        fill(user, R.id.edit_cpf, cpf)
        // The mask inserts dots and a dash: "12345678909" becomes "123.456.789-09".
        assertEquals(cpf.substring(0, 3) + "." + cpf.substring(3, 6) + "." + cpf.substring(6, 9) + "-" + cpf.substring(9), user.text(R.id.edit_cpf))
        fill(user, R.id.edit_fone, "11987654321")
        // The password contains "=" and "&" characters.
        fill(user, R.id.edit_password, "segredo=1&2")
        click(user, R.id.btn_register)
        // The registered member's data goes on to the payment form through the started intent.
        open(PaymentFormActivity::class.java) to cpf
    }

    /** A plan whose first payment plan is the bank slip (Prata's two, in the other order). */
    private val slipFirst = SignupUserPlanData(12, "Sócio Prata", 29.9, "", true, true, true, listOf(
            SignupPaymentPlan(122, "Boleto", "BANKSLIP", "SEMIANNUALLY", "", 10.0, true, true, true, 8.9, 180.5, 170.5),
            SignupPaymentPlan(121, "Cartão de crédito", "CREDIT", "MONTHLY", "", 10.0, true, true, true, 0.0, 39.9, 29.9)))

    @Test
    fun cpfLookupWithoutNetworkShowsTheError() = UserSteps.run {
        installProviders()
        // The plan is only stored, and the activity is built with no intent extras, so the screen
        // reads the stored plan.
        SharedPreferencesUtils.putPlan(app, slipFirst)
        val user = Robolectric.buildActivity(UserAssociationActivity::class.java).setup().get()
        // The offline block covers both the typing and the wait for the toast; the toast text is
        // checked after the block.
        offline {
            fill(user, R.id.edit_cpf, freshCpf())
            fill(user, R.id.edit_date, "14031985")
            idleUntil { ShadowToast.getTextOfLatestToast() != null }
        }
        assertEquals(app.getString(R.string.default_req_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paymentFormTabsFollowTheStoredPlan() = UserSteps.run {
        installProviders()
        SharedPreferencesUtils.putPlan(app, slipFirst)
        val form = Robolectric.buildActivity(PaymentFormActivity::class.java, Intent(app, PaymentFormActivity::class.java).putExtra("newMember",
                RegisterMemberRes("Ana Teste", "ana@mail.example", "52998224725", "1990-05-20", "(11) 98765-4321", 42, 0, 12, "segredo1"))).setup()
        val tabs = form.get().findViewById<TabLayout>(R.id.tablayout_buttons)
        // Tab 1 is the second payment plan of slipFirst, the monthly credit card one.
        tabs.getTabAt(1)!!.select()
        fill(form.get(), R.id.edit_card_number, "4111111111111111")
        // A number starting with 4 selects spinner position 1.
        assertEquals(1, form.get().findViewById<Spinner>(R.id.spinner_cards).selectedItemPosition)
        // After pause and resume, the chosen card form stays visible.
        form.pause().resume()
        assertEquals(View.VISIBLE, form.get().findViewById<View>(R.id.include_creditcard).visibility)
        // Plan 11 "Sócio Ouro" is stored with only the bank slip payment plan; after the next
        // resume the form shows one tab and the new title.
        SharedPreferencesUtils.putPlan(app, slipFirst.copy(id = 11, name = "Sócio Ouro", paymentPlans = slipFirst.paymentPlans.take(1)))
        form.pause().resume()
        assertEquals(listOf(1, "Sócio Ouro"), listOf(tabs.tabCount, form.get().text(R.id.text_plan_title)))
    }

    @Test
    fun signUpByCardChargesTheCardAndGoesHome() = UserSteps.run {
        // Plan index 0 is the first plan row.
        val (form, cpf) = toPaymentForm(0)
        fill(form, R.id.edit_card_number, "4111111111111112")
        fill(form, R.id.edit_card_name, "TORCEDOR TESTE")
        // The invalid number "…112" shows its error only after the next field is filled.
        assertEquals("Cartão inválido", form.findViewById<TextInputLayout>(R.id.layout_card_number).error)
        fill(form, R.id.edit_card_number, "4111111111111111")
        assertEquals(1, form.findViewById<Spinner>(R.id.spinner_cards).selectedItemPosition)
        // The validity is typed as month and year digits, "12" and "2030".
        fill(form, R.id.edit_validity, "122030")
        fill(form, R.id.edit_cvc, "123")
        // The card holder's CPF is the one just registered.
        fill(form, R.id.edit_card_cpf, cpf)
        click(form, R.id.btn_pay)
        val finish = open(AssociationFinishActivity::class.java)
        assertEquals("Pagamento aprovado!", finish.text(R.id.text_name))
        // The plan is stored asynchronously after payment; an approved card leaves it at "EM_DIA".
        idleUntil { SharedPreferencesUtils.getUserPlan(app) != null }
        assertEquals("EM_DIA", SharedPreferencesUtils.getUserPlan(app)!!.paymentStatus)
        // The stored CPF is compared after dropping its mask characters.
        assertEquals(cpf, SharedPreferencesUtils.getUser(app)!!.cpfCnpj.filter { it.isDigit() })
        click(finish, R.id.btn_home)
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun signUpByBankSlipFillsAddressByCepAndOpensTheSlip() = UserSteps.run {
        // Plan index 1 is the second plan row, "Sócio Prata".
        val (form, _) = toPaymentForm(1)
        // On this form tab 1 is the bank slip, and its price ends in "/semestre".
        form.findViewById<TabLayout>(R.id.tablayout_buttons).getTabAt(1)!!.select()
        assertEquals("Sócio Prata", form.text(R.id.text_plan_title))
        assertTrue(form.text(R.id.text_plan_price).endsWith("/semestre"))
        fill(form, R.id.edit_cep, "01310100")
        // Moving focus away from the CEP field is what makes the address lookup start, so the test
        // waits for the street to fill in.
        form.findViewById<EditText>(R.id.edit_address_number).requestFocus()
        idleUntil { form.text(R.id.edit_user_address) == "Avenida Paulista" }
        assertEquals("SP", form.text(R.id.edit_state))
        fill(form, R.id.edit_address_number, "1000")
        click(form, R.id.btn_pay)
        val finish = open(AssociationFinishActivity::class.java)
        assertEquals("Boleto gerado!", finish.text(R.id.text_name))
        // Both billing and plan data must be stored; a bank slip leaves the plan "PENDENTE".
        idleUntil { SharedPreferencesUtils.getUserBillingData(app) != null && SharedPreferencesUtils.getUserPlan(app) != null }
        assertEquals("PENDENTE", SharedPreferencesUtils.getUserPlan(app)!!.paymentStatus)
        // The stored billing data is removed on purpose, so the home button must fetch it again
        // before it can open the slip.
        app.getSharedPreferences("user", 0).edit().remove("user_billing_data").commit()
        click(finish, R.id.btn_home)
        idleUntil { SharedPreferencesUtils.getUserBillingData(app) != null }
        // The main looper is advanced three seconds before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val slip = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data.toString()
        val bill = SharedPreferencesUtils.getUserBillingData(app)!!.billings!![0].id
        // The slip URL must match the refetched first bill id and the stored member id.
        assertEquals("https://api.example/boleto/$bill?memberId=${SharedPreferencesUtils.getUser(app)!!.memberId}", slip)
    }
}
