/*
 * Checks the error texts presenters pass to their views when a request is rejected, gets a reply
 * without a message body, or cannot connect. Each view is a dynamic proxy that records every call
 * as "method:args" in said. reply() waits for a new entry and returns the latest one. replacing()
 * hands a presenter a context with a different team id or base URL, steering requests to missing
 * data, an empty-reply server or a closed port.
 */
package br.com.obtevo.rules

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import br.com.obtevo.R
import br.com.obtevo.awaitServer
import br.com.obtevo.golmob.models.golmob.AIXCard
import br.com.obtevo.golmob.models.golmob.RegisterMemberRes
import br.com.obtevo.golmob.ui.association.paymentForm.PaymentFormContract
import br.com.obtevo.golmob.ui.association.paymentForm.PaymentFormPresenter
import br.com.obtevo.golmob.ui.championships.pages.calendar.CalendarContract
import br.com.obtevo.golmob.ui.championships.pages.calendar.CalendarPresenter
import br.com.obtevo.golmob.ui.login.LoginContract
import br.com.obtevo.golmob.ui.login.LoginPresenter
import br.com.obtevo.golmob.ui.login.NewLoginContract
import br.com.obtevo.golmob.ui.login.NewLoginPresenter
import br.com.obtevo.golmob.ui.login.NewLoginSecondContract
import br.com.obtevo.golmob.ui.login.NewLoginSecondPresenter
import br.com.obtevo.golmob.ui.notifications.NotificationContract
import br.com.obtevo.golmob.ui.notifications.NotificationPresenter
import br.com.obtevo.golmob.ui.recoverPass.RecoverPassContract
import br.com.obtevo.golmob.ui.recoverPass.RecoverPassPresenter
import br.com.obtevo.golmob.ui.settings.WalletContract
import br.com.obtevo.golmob.ui.settings.WalletPresenter
import br.com.obtevo.golmob.ui.settings.changepayment.ChangePaymentCardContract
import br.com.obtevo.golmob.ui.settings.changepayment.ChangePaymentCardPresenter
import br.com.obtevo.idleUntil
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PresenterErrorTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shared by every proxy view in a test and only ever appended to, so its size marks which
     * calls are new.
     */
    private val said = mutableListOf<String>()
    private val defaultError get() = app.getString(R.string.default_req_error)

    /** A view that records each call as "method:arg|arg". */
    @Suppress("UNCHECKED_CAST")
    private fun <T> view(c: Class<T>) = Proxy.newProxyInstance(c.classLoader, arrayOf(c)) { _, m, args ->
        said += m.name + ":" + args.orEmpty().joinToString("|"); null } as T

    /**
     * The size is read before waiting, so only calls made after the request count. If several
     * arrive, the latest at that moment is returned.
     */
    private fun reply(): String {
        val n = said.size
        idleUntil { said.size > n }
        return said.last()
    }

    /** The app's context, with one string resource (base URL or team id) replaced. */
    private fun replacing(id: Int, value: String): Context {
        // Any other id goes to the app, so only the one string changes. Only getString(Int) is
        // overridden; other lookups see the unmodified resources.
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(i: Int) = if (i == id) value else app.getString(i)
        }
        return object : ContextWrapper(app) { override fun getResources() = res }
    }

    /**
     * Runs before each test, so awaitServer is done before any presenter sends its first request.
     */
    @Before
    fun server() = awaitServer()

    @Test
    fun errorBodyMessageReachesTheView() {
        // Login errors go through showMessage while others use showErrorMessage. The method name
        // is part of what is compared.
        LoginPresenter(view(LoginContract.View::class.java), app).login("52998224725", "errada")
        assertEquals("showMessage:CPF ou senha inválidos.", reply())
        NewLoginSecondPresenter(view(NewLoginSecondContract.View::class.java), app).login("52998224725", "errada")
        assertEquals("showMessage:CPF ou senha inválidos.", reply())
        ChangePaymentCardPresenter(view(ChangePaymentCardContract.View::class.java), app)
                .addCreditCard("5001", AIXCard("VISA", "4111111111111111", "123", "ANA", "12/2030", "52998224725", true))
        assertEquals("showErrorMessage:Sessão expirada. Faça login novamente.", reply())
        PaymentFormPresenter(view(PaymentFormContract.View::class.java), app).registerMember(RegisterMemberRes("Ana",
                "ana.rules@mail.example", "529.982.247-25", "1990-01-01", "(11)98765-4321", 42, 111, 11, "segredo1"), null, null)
        assertEquals("showErrorMessage:CPF já cadastrado. Faça login para continuar.", reply())
        // Team id 99 has no data on the server, and the server's message names that id.
        NotificationPresenter(view(NotificationContract.View::class.java), replacing(R.string.team_id_queenmob, "99")).getPushs()
        assertEquals("showMessage:Cliente não encontrado: 99", reply())
    }

    @Test
    fun repliesWithoutAMessageBodyGiveFixedTexts() {
        WalletPresenter(view(WalletContract.View::class.java), app).getCards()
        // This reply has no usable message body, so the default request error string from
        // resources is shown.
        assertEquals("showErrorMessage:$defaultError", reply())
        CalendarPresenter(view(CalendarContract.View::class.java), replacing(R.string.team_id_queenmob, "99")).getCalendar()
        // For the calendar, a reply without a message for team 99 is worded as no games being
        // available.
        assertEquals("showErrorMessage:Nenhum jogo disponível. Acesse novamente em breve para visualizar.", reply())
        // A throwaway local server on a free port answers every path with 204 and no body (length
        // -1). It shows that an empty success reply is treated as an error.
        val noContent = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        noContent.createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        noContent.start()
        // The trailing slash is kept in the base URL, matching the form the presenters are given.
        CalendarPresenter(view(CalendarContract.View::class.java), replacing(R.string.queen_mob_api, "http://127.0.0.1:${noContent.address.port}/")).getCalendar()
        assertEquals("showErrorMessage:$defaultError", reply())
        // Stopped with no delay before the next request.
        noContent.stop(0)
        NewLoginPresenter(view(NewLoginContract.View::class.java), app).loginUserCPF("12345678909")
        assertEquals("showMessage:Não encontramos o cpf informado em nossa base de dados (12345678909).", reply())
        RecoverPassPresenter(view(RecoverPassContract.View::class.java), app).recoverPass("ninguem@mail.example")
        // The recover-password view gets the e-mail and the message as two arguments, which the
        // proxy joins with |.
        assertEquals("showMessage:ninguem@mail.example|E-mail não encontrado em nossa base de dados.", reply())
    }

    @Test
    fun transportFailureShowsTheDefaultError() {
        // Nothing is expected to listen on local port 9, so the connection fails before any HTTP
        // reply.
        val unreachable = replacing(R.string.queen_mob_api, "http://127.0.0.1:9/")
        NotificationPresenter(view(NotificationContract.View::class.java), unreachable).getPushs()
        assertEquals("showMessage:$defaultError", reply())
        CalendarPresenter(view(CalendarContract.View::class.java), unreachable).getCalendar()
        assertEquals("showErrorMessage:$defaultError", reply())
    }
}
