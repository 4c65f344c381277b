/*
 * Login screen that sends the masked user field and an MD5 hash of the password to LoginPresenter,
 * then reacts to its callbacks. A progress dialog is opened on each login tap and dismissed by
 * whichever of userLogged or showMessage arrives. The "next" intent extra decides where a
 * successful login leads: a fresh MainActivity task for "main", otherwise this screen simply
 * closes. If a user is already stored when the screen resumes, it closes at once.
 */
package br.com.obtevo.golmob.ui.login

import android.app.ProgressDialog
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.LoginRes
import br.com.obtevo.golmob.ui.association.plans.PlansActivity
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.ui.recoverPass.RecoverPassActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.MD5Utils
import br.com.obtevo.golmob.utils.MaskEditUtil
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.utils.PushUtils

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity : AppCompatActivity(), LoginContract.View {

    lateinit var presenter: LoginPresenter
    lateinit var progressDialog: ProgressDialog
    /**
     * Stays "back" when the launching intent carries no "next" extra.
     */
    var next = "back"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        LayoutUtils.setupToolbar(this, toolbar, "", true)

        // The close icon is tinted with the login text color using MULTIPLY and then set as the
        // toolbar's navigation icon.
        var upArrow = ContextCompat.getDrawable(this, R.drawable.ic_fechar)

        val color = ResourcesCompat.getColor(resources, R.color.login_text, null)
        upArrow?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY))

        findViewById<Toolbar>(R.id.toolbar).navigationIcon = upArrow

        next = intent.getStringExtra("next") ?: next

        presenter = LoginPresenter(this, this)

        edit_user.addTextChangedListener(MaskEditUtil.mask(edit_user,
                MaskEditUtil.FORMAT_CPF))

        btn_enter.setOnClickListener {
            // The mask is removed from the user text, and the password is hashed before it reaches
            // the presenter.
            presenter.login(MaskEditUtil.unmask(edit_user.text.toString()),
                    MD5Utils.getMD5(edit_password.text.toString()))
            // progressDialog is lateinit, so userLogged and showMessage rely on this assignment
            // having run before they dismiss it. Each tap replaces the field with a new dialog.
            progressDialog = ProgressDialog.show(this, "", "Carregando", true)
        }

        btn_register.text = "QUERO ME ASSOCIAR"
        btn_register.setOnClickListener {
            AnaliticsUtils.trackAction(this, "Login-Quero Me Associar")
            startActivity<PlansActivity>()
        }
        text_lost_password.setOnClickListener {
            startActivity<RecoverPassActivity>()
            overridePendingTransition(R.anim.slide_up_info, R.anim.no_change)
        }
    }

    override fun onBackPressed() {
        AnaliticsUtils.trackAction(this, "Fechar Login")
        super.onBackPressed()
        overridePendingTransition(R.anim.no_change, R.anim.slide_down_info)
    }

    override fun onResume() {
        super.onResume()
        // A stored user means login is already done, so the screen closes through onBackPressed,
        // which also tracks the close action.
        if (SharedPreferencesUtils.getUser(this) != null) {
            onBackPressed()
        }
        AnaliticsUtils.trackScreen(this, "Login")
    }

    override fun userLogged(user: LoginRes) {
        SharedPreferencesUtils.putUser(this, user)
        PushUtils.setID(this)
        progressDialog.dismiss()
        // "tickets" and any other value both close the screen through onBackPressed. Only "main"
        // starts MainActivity in a new, cleared task.
        when (next) {
            "main" -> startActivity(intentFor<MainActivity>().newTask().clearTask())
            "tickets" -> onBackPressed()
            else -> onBackPressed()
        }
        AnaliticsUtils.trackAction(this, "Login")
        AnaliticsUtils.logUserLoggedProperty(this, "true")
    }

    override fun showMessage(message: String) {
        progressDialog.dismiss()
        toast(message)
    }
}
