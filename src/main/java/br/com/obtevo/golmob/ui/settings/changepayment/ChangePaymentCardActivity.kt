/*
 * Collects credit card data either to switch the stored plan's payment method or, when the
 * changePlan extra is false, only to add a card. onCreate loads the stored plan and payment form
 * in change mode, attaches input masks, and adds focus-loss checks that can only clear validated.
 * Every keystroke in a watched field re-runs full validation in onTextChanged, which sets
 * validated and recolours the pay button. onResume builds the brand spinner and the pay handler,
 * which sends an AIXCard to the presenter; showSuccess and showErrorMessage then dismiss the
 * dialog that showLoader opened, so the loader must be shown first.
 */
package br.com.obtevo.golmob.ui.settings.changepayment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.CreditCardSpinnerAdapter
import br.com.obtevo.golmob.models.golmob.AIXCard
import br.com.obtevo.golmob.models.golmob.SignupPaymentPlan
import br.com.obtevo.golmob.models.golmob.SignupUserPlanData
import br.com.obtevo.golmob.ui.association.AssociationFinishActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.CreditCardUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.MaskEditUtil
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.golmob.utils.ValidationUtils

import kotlinx.android.synthetic.main.activity_change_plan_card.*
import org.jetbrains.anko.intentFor

class ChangePaymentCardActivity : AppCompatActivity(), ChangePaymentCardContract.View,
        TextWatcher {

    lateinit var presenter: ChangePaymentCardPresenter
    /**
     * Only initialised in change mode; reading plan or paymentForm when isChangePlan is false
     * throws, so every use sits behind that flag.
     */
    private lateinit var plan: SignupUserPlanData
    private lateinit var paymentForm: SignupPaymentPlan
    private var currentCard: AIXCard? = null
    /**
     * Only onTextChanged sets this to true; the focus-loss checks in onCreate only set it to
     * false, and the pay button does nothing while it is false.
     */
    var validated: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_plan_card)
        LayoutUtils.setupToolbar(this, findViewById<Toolbar>(R.id.toolbar), "DADOS DO CARTÃO", true)

        // Change mode is the default when the extra is absent.
        isChangePlan = intent.getBooleanExtra("changePlan", true)

        presenter = ChangePaymentCardPresenter(this, this)


        if (isChangePlan) {
            // Throws if no plan or payment form is stored, so this screen needs them saved
            // beforehand in change mode.
            plan = SharedPreferencesUtils.getPlan(this)!!
            paymentForm = SharedPreferencesUtils.getPaymentForm(this)!!
        } else {
            btn_pay.text = "Adicionar cartão"
        }


        edit_card_cpf.addTextChangedListener(
                MaskEditUtil.maskCpfCnpj(edit_card_cpf)
        )
        edit_validity.addTextChangedListener(
                MaskEditUtil.mask(edit_validity, MaskEditUtil.FORMAT_DATE_MONTH_YEAR)
        )
        edit_cep.addTextChangedListener(
                MaskEditUtil.mask(edit_cep, MaskEditUtil.FORMAT_CEP)
        )
        edit_card_number.addTextChangedListener(
                MaskEditUtil.mask(edit_card_number, MaskEditUtil.CREDIT_CARD)
        )

        edit_card_number.addTextChangedListener(this)
        // Checks run when the field loses focus, and they only ever set errors and clear
        // validated.
        edit_card_number.setOnFocusChangeListener { view, hasFocus ->
            if (!edit_card_number.hasFocus()) {
                // The length counts the masked text, so any separators the mask inserts count
                // toward the 17-character minimum.
                if (edit_card_number.text.length < 17) {
                    layout_card_number.error = "Cartão inválido"
                    validated = false
                } else if (!CreditCardUtils.validateCardNumber(edit_card_number.text.toString())) {
                    layout_card_number.error = "Cartão inválido"
                    validated = false
                }
            }
        }

        edit_card_name.addTextChangedListener(this)
        edit_card_name.setOnFocusChangeListener { view, hasFocus ->
            if (!edit_card_name.hasFocus())
                if (edit_card_name.text.isBlank()) {
                    layout_card_name.error = "Nome inválido"
                    validated = false
                }
        }

        edit_validity.addTextChangedListener(this)
        edit_validity.setOnFocusChangeListener { view, hasFocus ->
            if (!edit_validity.hasFocus())
                // MM/AAAA written out is seven characters, so anything shorter is incomplete.
                if (edit_validity.text.length < 7) {
                    layout_validity.error = "Validade incorreta (MM/AAAA)"
                    validated = false
                }
        }

        edit_cvc.addTextChangedListener(this)
        edit_cvc.setOnFocusChangeListener { view, hasFocus ->
            if (!edit_cvc.hasFocus())
                if (edit_cvc.text.length < 3) {
                    layout_cvc.error = "Código inválido"
                    validated = false
                }

        }

        edit_card_cpf.addTextChangedListener(this)
        edit_card_cpf.setOnFocusChangeListener { view, hasFocus ->
            if (!edit_card_cpf.hasFocus())
                // Fourteen characters is the length of a CPF written with its dots and dash.
                if (edit_card_cpf.text.length < 14) {
                    layout_card_cpf.error = "CPF inválido"
                    validated = false
                }
        }
    }

    /**
     * Declared after onCreate but initialised at construction, so the read in onCreate already
     * sees true before the extra overwrites it.
     */
    var isChangePlan = true

    var trackPaymentForm = ""
    override fun onResume() {
        super.onResume()

        include_card.visibility = View.GONE

        trackPaymentForm = "Cartão"
        include_creditcard.visibility = View.VISIBLE
        include_boleto.visibility = View.GONE

        // The icon order fixes the spinner positions that the brand mapping in the pay handler
        // depends on, so both must change together.
        val adapter = CreditCardSpinnerAdapter(this, R.layout.spinner_credit_card,
                arrayListOf(R.drawable.ic_generico, R.drawable.ic_visa, R.drawable.ic_mastercard, R.drawable.ic_diners, R.drawable.ic_elo, R.drawable.ic_hipercard))

        spinner_cards.adapter = adapter

        edit_card_number.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // getFlag's result is used directly as a spinner position, so it must follow the
                // icon order above.
                spinner_cards.setSelection(CreditCardUtils.getFlag(edit_card_number.text.toString()), true)
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        btn_pay.setOnClickListener {
            AnaliticsUtils.trackAction(this, "Pagamento - $trackPaymentForm - Efetuar Pagamento")
            // Spinner position follows the order of the card brand icons
            val bandeira = when (spinner_cards.selectedItemPosition) {
                1 -> "VISA"
                2 -> "MASTER"
                3 -> "DINERS"
                4 -> "ELO"
                5 -> "HIPERCARD"
                else -> "0"
            }
            // The number is sent without mask characters, while the CVC, name and validity are
            // sent as typed.
            val cardNumber = MaskEditUtil.unmask(edit_card_number.text.toString())

            val card = AIXCard(bandeira, cardNumber, edit_cvc.text.toString(), edit_card_name.text.toString(),
                    edit_validity.text.toString(), MaskEditUtil.unmask(edit_card_cpf.text.toString()), true)

            // If validated is false or no user is stored, the click does nothing at all, with no
            // message.
            if (validated) {
                SharedPreferencesUtils.getUser(this)?.let { user ->
                    val userId = user.id

                    if (isChangePlan) {

                        val builder = AlertDialog.Builder(this@ChangePaymentCardActivity);
                        builder.setTitle("Alterar forma de pagamento")
                        builder.setMessage("Após a alteração somente será possível alterar a forma de pagamento na sede do clube. Deseja continuar?")

                        // showLoader runs before the presenter call so progressDialog is
                        // initialised before either result callback dismisses it.
                        builder.setPositiveButton("SIM") { dialog, which ->
                            showLoader()
                            presenter.changeCreditCardPayment(userId.toString(), plan.id.toString(), paymentForm.id.toString(), card)
                        }

                        // Declining only closes the dialog and sends nothing.
                        builder.setNegativeButton("NÃO") { dialog, which ->

                        }

                        builder.show()
                    } else {
                        showLoader()
                        presenter.addCreditCard(userId.toString(), card)
                    }
                }
            }
        }
        // trackPaymentForm was set to "Cartão" earlier in onResume, so the screen name always
        // carries that value.
        AnaliticsUtils.trackScreen(this, "Associação - $trackPaymentForm")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AnaliticsUtils.trackAction(this, "Pagamento - $trackPaymentForm - Voltar")
    }

    override fun showErrorMessage(message: String) {
        // Throws if showLoader was never called, because progressDialog is lateinit.
        progressDialog.dismiss()
        val t = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        t.show()
    }

    override fun showSuccess() {
        progressDialog.dismiss()
        // The next screen gets the same change-mode flag, plus an empty "buy" value.
        startActivity(intentFor<AssociationFinishActivity>(
                "changePlan" to isChangePlan, "buy" to ""))
    }

    internal fun showLoader() {

        // The dialog is indeterminate and its reference is kept so the result callbacks can
        // dismiss it.
        progressDialog = ProgressDialog.show(this,
                "",
                "Carregando",
                true)
    }

    lateinit var progressDialog: ProgressDialog
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (isChangePlan) {
            // A paymentType other than CREDIT or BANKSLIP leaves validated at its last value.
            when (paymentForm.paymentType) {
                "CREDIT" -> {
                    validated = ValidationUtils.validateFieldsCreditCard(this)
                }
                "BANKSLIP" -> {
                    validated = ValidationUtils.validateFieldsBoleto(this)
                }
            }
        } else {
            validated = ValidationUtils.validateFieldsCreditCard(this)
        }

        // The button look follows validated after every keystroke, but a focus-loss check that
        // clears validated does not recolour it.
        if (validated) {
            btn_pay.background = ContextCompat.getDrawable(this, R.drawable.btn_shape_1_on)
        } else {
            btn_pay.background = ContextCompat.getDrawable(this, R.drawable.btn_shape_1_off)
        }
    }
}
