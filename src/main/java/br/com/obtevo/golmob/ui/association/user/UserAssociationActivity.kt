/*
 * Collects a new member's sign-up data for a plan read from shared preferences, validates it, and
 * on a valid form builds a RegisterMemberRes and opens PaymentFormActivity with it. Validation
 * runs on two tracks that share the `validated` flag. Every text change in the six fields
 * recomputes the flag through ValidationUtils.validateUser, while the focus-loss handlers show
 * per-field errors and can only set it to false. The presenter fetches the terms URL and runs a
 * server-side CPF check, answering through showTerms, showErrorMessage, cpfValidated and
 * cpfInvalid.
 */
package br.com.obtevo.golmob.ui.association.user

import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsIntent
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.Toast

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.RegisterMemberRes
import br.com.obtevo.golmob.models.golmob.SignupUserPlanData
import br.com.obtevo.golmob.ui.association.paymentForm.PaymentFormActivity
import br.com.obtevo.golmob.ui.login.NewLoginActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.CustomDateUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.MaskEditUtil
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.golmob.utils.ValidationUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_association_user.*
import org.jetbrains.anko.startActivity

/**
 * Serves as the screen's View for the presenter and as the single TextWatcher shared by all six
 * input fields.
 */
class UserAssociationActivity : AppCompatActivity(), UserAssociationContract.View, TextWatcher {

    lateinit var mPresenter: UserAssociationPresenter
    lateinit var plan : SignupUserPlanData
    lateinit var progressDialog: ProgressDialog
    /**
     * Starts false, so the register button does nothing until a keystroke makes validateUser
     * return true. Any later failed field check or cpfInvalid clears it until the next keystroke
     * recomputes it.
     */
    var validated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_association_user)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        LayoutUtils.setupToolbar(this, toolbar, "DADOS CADASTRAIS", true)
        mPresenter = UserAssociationPresenter(this, this)

        // The screen requires a plan saved beforehand, because `!!` throws if getPlan returns
        // null.
        plan = SharedPreferencesUtils.getPlan(this)!!

        val amount = plan.amount

        include.visibility = View.VISIBLE
        text_plan_title.text = plan.name
        // `%.02f` renders the amount with two decimals in the default locale, so 29.9 shows as
        // 29,90 or 29.90 followed by "/mês".
        text_plan_price.text = "${String.format("A partir de R$ %.02f", amount)}/mês"
        text_plan_desc.text = ""

        // The masks are registered before the activity's own watcher, so each edit reaches both.
        val dateMask = MaskEditUtil.mask(edit_date, MaskEditUtil.FORMAT_DATE)
        edit_date.addTextChangedListener(dateMask)

        val cpfMask = MaskEditUtil.mask(edit_cpf, MaskEditUtil.FORMAT_CPF)
        edit_cpf.addTextChangedListener(cpfMask)

        val phoneMask = MaskEditUtil.mask(edit_fone, MaskEditUtil.FORMAT_FONE)
        edit_fone.addTextChangedListener(phoneMask)

        text_terms.text = Html.fromHtml("Ao clicar no botão prosseguir você declara que está de acordo com os <font color=${resources.getString(
                R.string.link_terms_hexa
        )}>Termos de uso, política de troca e  cancelamento</font>  do ${resources.getString(
                R.string.team_name
        )}")

        // A new loading dialog is created on each tap. It stays up until showTerms or
        // showErrorMessage dismisses it.
        text_terms.setOnClickListener {
            progressDialog = ProgressDialog.show(this, "", "Carregando", true)
            mPresenter.getTerms()
        }

        // Sends changes in all six fields to onTextChanged, which recomputes `validated`.
        edit_cpf.addTextChangedListener(this)
        edit_password.addTextChangedListener(this)
        edit_name.addTextChangedListener(this)
        edit_date.addTextChangedListener(this)
        edit_email.addTextChangedListener(this)
        edit_fone.addTextChangedListener(this)

        // Focus listeners fire on both gaining and losing focus. The helpers check hasFocus, so
        // they act only when the field is left.
        edit_cpf.setOnFocusChangeListener { _, _ ->
            setCPFErrorMessage()
        }

        edit_password.setOnFocusChangeListener { _, _ ->
            setPasswordErrorMessage()
        }

        // The name field gets no focus-loss message. It is covered only by the per-keystroke
        // validateUser call.
        edit_name.setOnFocusChangeListener { _, _ ->
        }

        edit_date.setOnFocusChangeListener { _, _ ->
            setDateErrorMessage()
        }

        edit_email.setOnFocusChangeListener { _, _ ->
            if(!edit_email.hasFocus()){
                // A null or non-matching address, as judged by Android's EMAIL_ADDRESS pattern,
                // marks the form invalid.
                if(edit_email.text == null || !Patterns.EMAIL_ADDRESS.matcher(edit_email.text).matches()){
                    layout_email.error = "Email inválido"
                    validated = false
                }else{
                    layout_email.error = null
                }
            }
        }

        edit_fone.setOnFocusChangeListener { _, _ ->
            setPhoneErrorMessage()
        }

        btn_register.setOnClickListener {
            // While the form is not validated, the tap is silently ignored.
            if(validated) {
                // The team id comes from a string resource parsed with toLong, which throws if
                // that resource is not numeric. The typed date is converted by CustomDateUtils
                // before it is sent.
                val newMember = RegisterMemberRes(
                        edit_name.text.toString(),
                        edit_email.text.toString(),
                        edit_cpf.text.toString(),
                        CustomDateUtils.convertDateToAixFormat(edit_date.text.toString()),
                        edit_fone.text.toString(),
                        applicationContext.resources.getString(
                                R.string.team_id_release
                        ).toLong(),
                        0,
                        plan.id,
                        edit_password.text.toString()
                )

                AnaliticsUtils.trackAction(this, "Dados Cadastrais - Prosseguir")

                startActivity<PaymentFormActivity>(
                        "newMember" to newMember
                )
            }
        }

    }

    private fun setPhoneErrorMessage() {
        if (!edit_fone.hasFocus()) {
            // Fewer than 12 characters is rejected. Any longer text passes with no further check.
            if (edit_fone.text.length < 12) {
                layout_fone.error = "Telefone inválido"
                validated = false
            } else {
                layout_fone.error = null
            }
        }
    }

    private fun setDateErrorMessage() {
        if (!edit_date.hasFocus()) {
            // A null text leaves the current error and the flag untouched.
            if (edit_date.text != null) {
                // Only a full ten-character dd/MM/yyyy string gets parsed. Shorter or longer input
                // shows the format hint.
                if (edit_date.text.length == 10) {
                    val sdf = SimpleDateFormat("dd/MM/yyyy")
                    // With lenient parsing off, an impossible day such as 31/02 throws. The catch
                    // below then reports it as an invalid date.
                    sdf.isLenient = false
                    try {
                        val date = sdf.parse(edit_date.text.toString())
                        // Birth dates at or after the current moment are rejected.
                        if (date.before(Date())) {
                            // The user must be at least 18 years old
                            val c = Calendar.getInstance()
                            // The parsed date falls at midnight while `c` keeps the current time
                            // of day. So someone turning 18 today is accepted.
                            c.add(Calendar.YEAR, -18)
                            if (date.before(c.time)) {
                                layout_date.error = null
                            } else {
                                layout_date.error = "Você precisa ser maior de 18 anos"
                                validated = false
                            }
                        } else {
                            layout_date.error = "Data inválida"
                            validated = false
                        }
                    } catch (e: Exception) {
                        layout_date.error = "Data inválida"
                        validated = false
                    }
                } else {
                    layout_date.error = "Data inválida (DD/MM/AAAA)"
                    validated = false
                }
            }
        }
    }

    private fun setPasswordErrorMessage() {
        if(!edit_password.hasFocus()) {
            if(edit_password.text.length < 6) {
                layout_password.error = "A senha precisa ter no mínimo 6 caracteres"
                validated = false
            } else {
                layout_password.error = null
            }
        }
    }

    private fun setCPFErrorMessage() {
        if(!edit_cpf.hasFocus()) {
            // Under 14 characters counts as incomplete. A full-length value then goes through the
            // local checksum and, if that passes, the server check.
            if (edit_cpf.text.length < 14) {
                layout_cpf.error = "Digite seu CPF completo"
                validated = false
            } else {
                if (!ValidationUtils.validateCPF(edit_cpf.text.toString())) {
                    layout_cpf.error = "CPF inválido"
                    validated = false
                } else {
                    layout_cpf.error = null
                    // The answer arrives later through cpfValidated or cpfInvalid.
                    mPresenter.validateCpf(edit_cpf.text.toString())
                }
            }
        }
    }

    override fun showTerms(url: String) {
        AnaliticsUtils.trackAction(this, "Dados Cadastrais - Termos de Uso")
        // The dialog exists only after the terms link was tapped, so the check avoids touching an
        // uninitialized lateinit field.
        if(::progressDialog.isInitialized)
        progressDialog.dismiss()
        val uri = Uri.parse(url)
        val builder = CustomTabsIntent.Builder(null)
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(this, uri)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows a plan changed while this screen was in the background.
        // On first start this repeats what onCreate already did.
        plan = SharedPreferencesUtils.getPlan(this)!!

        val amount = plan.amount

        text_plan_title.text = plan.name
        text_plan_price.text = "${String.format("A partir de R$ %.02f", amount)}/mês"
        text_plan_desc.text = ""

        AnaliticsUtils.trackAction(this, "Associação - Cadastro")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AnaliticsUtils.trackAction(this, "Dados Cadastrais - Voltar")
    }

    override fun cpfValidated() {
        // Only clears the error. The flag is left to the per-keystroke recomputation.
        layout_cpf.error = null
    }

    override fun cpfInvalid() {
        // Marks the form invalid because the server reported the CPF as already registered.
        validated = false
        layout_cpf.error = "CPF já cadastrado"
        val builder = AlertDialog.Builder(this)
        builder.setTitle("CPF já cadastrado")
        builder.setMessage("Já existe uma conta cadastrada com este CPF. O que você deseja fazer?")
        builder.setPositiveButton(
            "CADASTRAR NOVO CPF"
        ) { dialog, _ ->
            edit_cpf.text.clear()
            edit_cpf.requestFocus()
        }
        builder.setNegativeButton(
            "FAZER LOGIN"
        ) { dialog, _ ->
            startActivity<NewLoginActivity>("next" to "main")
            overridePendingTransition(R.anim.slide_up_info, R.anim.no_change)
        }
        builder.show()
    }

    override fun showErrorMessage(message: String) {
        // showErrorMessage can also answer the CPF check, when no dialog was ever created.
        if(::progressDialog.isInitialized)
        progressDialog.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun afterTextChanged(text: Editable?) {}

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // Every keystroke in any watched field re-runs the whole-form check. This can set the flag
        // back to true after a focus-loss check had cleared it.
        validated = ValidationUtils.validateUser(this, this)
    }
}
