/*
 * Walks the two login flows against the local server inside UserSteps.run, which supplies app,
 * fill, click and open. The CPF flow checks the unknown-CPF toast, the input mask and a wrong
 * password. It then checks a successful login that stores user and token without holding the main
 * thread. The legacy flow checks the recovery link and a login that starts the main screen.
 */
package br.com.obtevo.jobs

import android.content.Intent
import br.com.obtevo.R
import br.com.obtevo.awaitServer
import br.com.obtevo.golmob.ui.login.LoginActivity
import br.com.obtevo.golmob.ui.login.NewLoginActivity
import br.com.obtevo.golmob.ui.login.NewLoginSecondActivity
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.ui.recoverPass.RecoverPassActivity
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun cpfLoginStoresUserAndToken() = UserSteps.run {
        awaitServer()
        val first = Robolectric.buildActivity(NewLoginActivity::class.java,
                Intent(app, NewLoginActivity::class.java).putExtra("next", "back")).setup().get()
        // A freshly generated valid CPF is one the server has not seen, so it gets the not-found
        // toast.
        val unknown = freshCpf()
        fill(first, R.id.edit_user, unknown)
        click(first, R.id.btn_enter)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Não encontramos o cpf informado"))
        fill(first, R.id.edit_user, "52998224725")
        // The field masks the typed digits as 529.982.247-25.
        assertEquals("529.982.247-25", first.text(R.id.edit_user))
        click(first, R.id.btn_enter)
        val second = open(NewLoginSecondActivity::class.java)
        assertEquals("529.982.247-25", second.text(R.id.cpf_text_view))
        fill(second, R.id.edit_password, "errada123")
        click(second, R.id.btn_enter)
        idleUntil { ShadowToast.getTextOfLatestToast() == "CPF ou senha inválidos." }
        fill(second, R.id.edit_password, "exemplo123")
        click(second, R.id.btn_enter)
        // last and held track the longest gap between condition checks. Each check follows a
        // looper run, so a long gap means work held the main thread: a 2 s blocking call would
        // make held at least 2000 and fail the assert.
        var last = System.currentTimeMillis()
        var held = 0L
        idleUntil { held = maxOf(held, System.currentTimeMillis() - last); last = System.currentTimeMillis(); frame(); second.isFinishing }
        assertTrue("main thread held for $held ms", held < 1500)
        assertEquals("João da Silva Exemplo", SharedPreferencesUtils.getUser(app)!!.name)
        assertNotEquals("", SharedPreferencesUtils.getToken(app))
    }

    @Test
    fun legacyLoginOffersRecoveryAndWithMd5OpensMain() = UserSteps.run {
        awaitServer()
        // Built without the next extra and used only for the recovery link.
        val withoutNext = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("Esqueci minha senha", withoutNext.text(R.id.text_lost_password))
        click(withoutNext, R.id.text_lost_password)
        assertEquals("Enviaremos as instruções de recuperação de senha para o seu email cadastrado.",
                open(RecoverPassActivity::class.java).text(R.id.text_recover_password))
        val login = Robolectric.buildActivity(LoginActivity::class.java,
                Intent(app, LoginActivity::class.java).putExtra("next", "main")).setup().get()
        fill(login, R.id.edit_user, "52998224725")
        fill(login, R.id.edit_password, "exemplo123")
        click(login, R.id.btn_enter)
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertEquals(301L, SharedPreferencesUtils.getUser(app)!!.memberId)
    }
}
