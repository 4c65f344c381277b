/*
 * Runs a login screen that reuses one text field for successive steps: a masked CPF, a birth date
 * check, then an email. The enter button's click handler picks the step from the two boolean
 * flags. In the CPF step it sends the number to NewLoginPresenter, which answers through
 * userFoundNeedPassword or showMessage. The found-user path and the email path both open
 * NewLoginSecondActivity with request code 666, and this screen closes when it returns. onResume
 * closes the screen as soon as a stored user exists.
 */
package br.com.obtevo.golmob.ui.login

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import br.com.obtevo.R
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.MaskEditUtil
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.intentFor

class NewLoginActivity : AppCompatActivity(), NewLoginContract.View {

    /**
     * Created in onCreate with this activity serving as both the view and the context.
     */
    lateinit var presenter: NewLoginPresenter
    /**
     * Both mask watchers format the same field. Only the CPF one is attached at start, and both
     * are detached when the field switches to email input.
     */
    lateinit var cpfChangedListener: TextWatcher
    lateinit var birthdateChangedListener: TextWatcher
    /**
     * Assigned only in the CPF step, right after the request is sent. The presenter callbacks
     * dismiss it, and Retrofit delivers them on the main thread after this click handler returns,
     * so it is set by then.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * Together with needsUserEmail, this selects the step on each click. If both are false, the
     * click handles the CPF. If needsUserEmail is true, it handles the email. Otherwise it runs
     * the birth date check.
     */
    private var userNeedsBirthDate = false
    private var needsUserEmail = false
    private var userEmail: String = ""
    private var userCurrentCPF: String = ""
    /**
     * Read in yyyy-MM-dd form and compared with the date the user types as dd/MM/yyyy.
     */
    private var userCurrentBirthDate: String = ""
    private var userCurrentName: String = ""

    var next:String="back"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)
        val toolbar =  findViewById<Toolbar>(R.id.toolbar)
        LayoutUtils.setupToolbar(this, toolbar, "", true)
        val upArrow = ContextCompat.getDrawable(this, R.drawable.ic_fechar)
        val color=ResourcesCompat.getColor(resources, R.color.login_text, null)
        // MULTIPLY tints the close icon with the login text color before it is set as the toolbar
        // navigation icon.
        upArrow?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY))
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = upArrow

        presenter = NewLoginPresenter(this, this)
        cpfChangedListener = MaskEditUtil.mask(findViewById<EditText>(R.id.edit_user), MaskEditUtil.FORMAT_CPF)
        birthdateChangedListener = MaskEditUtil.mask(findViewById<EditText>(R.id.edit_user), MaskEditUtil.FORMAT_DATE)
        findViewById<EditText>(R.id.edit_user).addTextChangedListener(cpfChangedListener)

        findViewById<Button>(R.id.btn_enter).setOnClickListener {

            if (!userNeedsBirthDate && !needsUserEmail) {
                // The raw field text, mask characters included, is kept so later steps can pass it
                // to NewLoginSecondActivity.
                this.userCurrentCPF = findViewById<EditText>(R.id.edit_user).text.toString()
                presenter.loginUserCPF(findViewById<EditText>(R.id.edit_user).text.toString())
                progressDialog = ProgressDialog.show(this, "", "Carregando", true)
            } else if (needsUserEmail) {
                val email = findViewById<EditText>(R.id.edit_user).text.toString().replace(" ", "")
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    this.userEmail = email
                    // The email path asks the next screen for a new password, while the found-user
                    // path passes false.
                    startActivityForResult(intentFor<NewLoginSecondActivity>(
                            "cpf" to userCurrentCPF,
                            "userName" to userCurrentName,
                            "email" to userEmail,
                            "needsNewPassword" to true), 666)
                } else {
                    val toast = Toast.makeText(this, "Email incorreto", Toast.LENGTH_SHORT)
                    toast.show()
                }
            } else {

                val inputBirthdate = SimpleDateFormat("dd/MM/yyyy")
                val outputBirthdate = SimpleDateFormat("yyyy-MM-dd")
                // Non-lenient parsing rejects impossible dates: "31/02/2000" throws instead of
                // rolling over to March, and the catch below reports the format error.
                inputBirthdate.isLenient = false
                outputBirthdate.isLenient = false

                try {
                    val userInputBirthdate: Date = inputBirthdate.parse(findViewById<EditText>(R.id.edit_user).text.toString())

                    // Both strings parse to midnight of their day, so "05/03/1990" typed by the
                    // user equals a stored "1990-03-05" and compareTo returns 0.
                    if (outputBirthdate.parse(this.userCurrentBirthDate).compareTo(userInputBirthdate) == 0) {

                        // Once set, this flag sends every later click to the email branch, which
                        // takes precedence over the birth date branch.
                        needsUserEmail = true

                        findViewById<EditText>(R.id.edit_user).text.clear()
                        findViewById<TextInputLayout>(R.id.edit_user_layout).hint = "Digite seu email"
                        // Plain text input and removed masks let the email be typed without the
                        // CPF or date formatting rewriting it.
                        findViewById<EditText>(R.id.edit_user).inputType = InputType.TYPE_CLASS_TEXT
                        findViewById<EditText>(R.id.edit_user).removeTextChangedListener(cpfChangedListener)
                        findViewById<EditText>(R.id.edit_user).removeTextChangedListener(birthdateChangedListener)

                    } else {
                        val toast = Toast.makeText(this, "Data de nascimento incorreta", Toast.LENGTH_SHORT)
                        toast.show()
                    }

                } catch (e: Exception) {
                    val toast = Toast.makeText(this, "Data de nascimento inválida. Seu formato deve ser DD/MM/AAAA.", Toast.LENGTH_SHORT)
                    toast.show()
                }

            }
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code from the second screen closes this one, so cancelling there also leaves
        // login.
        if (requestCode == 666){

            overridePendingTransition(R.anim.no_change, R.anim.slide_down_info)
            finish()
        }
    }

    override fun onBackPressed() {
        AnaliticsUtils.trackAction(this@NewLoginActivity, "Fechar Login")
        super.onBackPressed()
        // The slide-down exit animation is applied after super finishes the activity.
        overridePendingTransition(R.anim.no_change, R.anim.slide_down_info)
    }

    override fun onResume() {
        super.onResume()
        // A stored user means login already happened, so the screen closes through onBackPressed,
        // which also logs the "Fechar Login" action.
        if(SharedPreferencesUtils.getUser(this)!=null){
            onBackPressed()
        }
        AnaliticsUtils.trackScreen(this@NewLoginActivity, "Login")
    }

    /**
     * This starts the password step without asking for a new password, and it forwards the email
     * found by the lookup.
     */
    override fun userFoundNeedPassword(userName: String, userEmail: String) {
        progressDialog.dismiss()
        this.userCurrentName = userName

        startActivityForResult(intentFor<NewLoginSecondActivity>(
                "cpf" to userCurrentCPF,
                "userName" to userCurrentName,
                "email" to userEmail,
                "needsNewPassword" to false), 666)

    }

    override fun showMessage(message: String) {
        progressDialog.dismiss()
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()
    }
}
