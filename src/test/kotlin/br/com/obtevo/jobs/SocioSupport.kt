package br.com.obtevo.jobs

import android.content.Context
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import br.com.obtevo.awaitServer
import br.com.obtevo.golmob.models.golmob.AIXCard
import br.com.obtevo.golmob.models.golmob.RegisterMemberRes
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.golmob.utils.SharedPreferencesUtils as Prefs
import br.com.obtevo.idleUntil
import br.com.obtevo.installProviders
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Members for the account jobs: the seed member or a fresh sign-up, logged in as the app's foreground refresh does. */
object Socio {
    const val SEED = "52998224725"
    const val PASSWORD = "exemplo123"
    val ctx: Context get() = RuntimeEnvironment.getApplication()
    val api: GolmobService get() = ApiBuilder.retrofitBuilder("https://backend.example").create(GolmobService::class.java)

    fun ready() {
        awaitServer()
        installProviders()
    }

    fun login(cpf: String = SEED, password: String = PASSWORD) {
        ready()
        Prefs.putUserLoginData(ctx, cpf, password)
        Prefs.updateUserData(ctx)
        idleUntil { Prefs.getUser(ctx) != null && Prefs.getUserPlan(ctx) != null && Prefs.getUserData(ctx) != null && Prefs.getUserBillingData(ctx) != null }
    }

    /** Signs a new member up for payment plan 111 (card) or 112 (bank slip) with a fresh valid CPF; returns the CPF. */
    fun signUp(paymentPlan: Long = 111, mail: String = "ana"): String {
        awaitServer()
        val cpf = freshCpf()
        val res = api.registerMember(RegisterMemberRes("Ana Teste", "$mail$cpf@mail.example", cpf, "1990-05-20",
                "(11) 98765-4321", 42, paymentPlan, paymentPlan / 10, PASSWORD)).execute()
        check(res.isSuccessful) { res.errorBody()!!.string() }
        return cpf
    }

    fun addCard(number: String, brand: String) = check(api.addCreditCard(AIXCard(brand, number, "123", "ANA TESTE", "12/2031",
            SEED, false), "Bearer " + Prefs.getToken(ctx)).execute().isSuccessful)

    fun toastAfter(action: () -> Unit): String? {
        ShadowToast.reset()
        action()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Presses a button of the dialog on screen; its click reaches the listener through the main looper. */
    fun press(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun startedClass(): String = started().component!!.className

    /** The row the app's adapter binds at a position. */
    @Suppress("UNCHECKED_CAST")
    fun RecyclerView.row(i: Int): View = (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).let { a ->
        a.createViewHolder(this, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView
    }
}
