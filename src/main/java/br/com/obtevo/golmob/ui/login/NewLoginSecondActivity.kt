/*
 * Runs the second login step: it shows the masked CPF received in the intent, takes a password and
 * hands the unmasked CPF plus password to the presenter while a progress dialog is up. The
 * presenter answers through userLogged, which stores the user and closes the screen, or through
 * showMessage, which drops the dialog and shows a toast. When the intent flags that a new password
 * is needed, the recovery link is hidden and the field hint asks the user to create one. On each
 * resume, the screen closes itself if a user is already stored.
 */
package br.com.obtevo.golmob.ui.login

import android.app.ProgressDialog
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.LoginRes
import br.com.obtevo.golmob.ui.recoverPass.RecoverPassActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.MaskEditUtil
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.utils.PushUtils

import kotlinx.android.synthetic.main.activity_new_login_cpf.*
import org.jetbrains.anko.startActivity

class NewLoginSecondActivity : AppCompatActivity(), NewLoginSecondContract.View {

    lateinit var presenter: NewLoginSecondPresenter
    /**
     * Kept exactly as received, then masked for display and unmasked before it is sent as the
     * login name.
     */
    var userCPF: String = ""
    var userEmail: String = ""
    var needsNewPassword: Boolean = false
    /**
     * Assigned only inside the enter-button listener; both view callbacks dismiss it.
     */
    lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login_cpf)
        LayoutUtils.setupToolbar(this, toolbar, "", true)

        val upArrow = ContextCompat.getDrawable(this, R.drawable.ic_fechar)
        val cor = ResourcesCompat.getColor(resources, R.color.login_text, null)
        // MULTIPLY tints the close icon with the login_text color before it replaces the toolbar's
        // up arrow.
        upArrow?.setColorFilter(PorterDuffColorFilter(cor, PorterDuff.Mode.MULTIPLY))
        toolbar.navigationIcon = upArrow

        userCPF = intent.getStringExtra("cpf")
        userEmail = intent.getStringExtra("email")
        needsNewPassword = intent.getBooleanExtra("needsNewPassword", false)

        username_text_view.text = ""
        cpf_text_view.text = MaskEditUtil.maskCpf(userCPF)

        if (needsNewPassword){
            text_lost_password.visibility = View.GONE
            edit_password_layout.hint = "Criar uma senha"
        }

        presenter = NewLoginSecondPresenter(this, this)

        btn_enter.setOnClickListener {
            val username = MaskEditUtil.unmask(userCPF)
            presenter.login(username, edit_password.text.toString())
            // The dialog is shown right after the request is queued; the presenter's callbacks
            // later dismiss it through userLogged or showMessage.
            progressDialog = ProgressDialog.show(this, "", "Carregando",true)
        }

        text_lost_password.setOnClickListener {
            // The recovery screen gets the email from the intent and slides up over this one.
            startActivity<RecoverPassActivity>("email" to userEmail)
            overridePendingTransition(R.anim.slide_up_info,R.anim.no_change)
        }
    }

    override fun onBackPressed() {
        AnaliticsUtils.trackAction(this, "Fechar Login")
        super.onBackPressed()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Once any user is stored, for example after a login finishes elsewhere, returning here
        // goes through onBackPressed, so the close action is tracked and the screen finishes.
        if( SharedPreferencesUtils.getUser(this)!=null)
            onBackPressed()
        AnaliticsUtils.trackScreen(this, "Login")
    }

    override fun userLogged(user: LoginRes) {
        // The user is saved before finish so that later onResume checks see a stored user.
        SharedPreferencesUtils.putUser(this, user)
        PushUtils.setID(this)
        progressDialog.dismiss()
        finish()
    }

    override fun showMessage(message: String) {
        progressDialog.dismiss()
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()
    }
}
