/*
 * Runs the payment step of member signup: the user picks one of the saved plan's payment plans by
 * tab and fills in either a card form or a bank-slip address form, then pays. onCreate reads the
 * member from the intent and the plan from shared preferences, builds one tab per payment plan and
 * wires masks, live validation and focus-loss error checks onto every field. The shared
 * `validated` flag is recomputed on each keystroke and on each tab change, and gates the pay
 * button. The pay button, and a complete CEP on focus loss, call the presenter after showLoader().
 * The presenter answers through memberRegistered, showErrorMessage or updateAddress, which dismiss
 * that loader.
 */
package br.com.obtevo.golmob.ui.association.paymentForm

import android.app.ProgressDialog
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.CreditCardSpinnerAdapter
import br.com.obtevo.golmob.models.golmob.AIXCard
import br.com.obtevo.golmob.models.golmob.Address
import br.com.obtevo.golmob.models.golmob.AddressData
import br.com.obtevo.golmob.models.golmob.RegisterMemberRes
import br.com.obtevo.golmob.models.golmob.SignupPaymentPlan
import br.com.obtevo.golmob.models.golmob.SignupUserPlanData
import br.com.obtevo.golmob.ui.association.AssociationFinishActivity
import br.com.obtevo.golmob.ui.association.plans.PlansActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.CreditCardUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.MaskEditUtil
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.golmob.utils.ValidationUtils

import kotlinx.android.synthetic.main.activity_association_paymentform.*
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

/**
 * The activity is its own TextWatcher, so one onTextChanged serves every input field it is
 * attached to below.
 */
class PaymentFormActivity : AppCompatActivity(), PaymentFormContract.View , TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Revalidates the whole visible form on every keystroke, not only the edited field. A
        // payment type other than CREDIT or BANKSLIP leaves `validated` as it was.
        when (paymentForm.paymentType) {
            "CREDIT" -> {
                validated = ValidationUtils.validateFieldsCreditCard(this)
            }
            "BANKSLIP" -> {
                validated = ValidationUtils.validateFieldsBoleto(this)
            }
        }
        // The drawable only signals the state; the click handler checks `validated` again before
        // sending anything.
        if(validated) {
            btn_pay.background = ContextCompat.getDrawable(this, R.drawable.btn_shape_1_on)
        } else {
            btn_pay.background = ContextCompat.getDrawable(this, R.drawable.btn_shape_1_off)
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
    lateinit var presenter: PaymentFormPresenter
    private lateinit var newMember: RegisterMemberRes
    private lateinit var plan: SignupUserPlanData
    /**
     * The payment plan currently selected by tab; its paymentType decides which form is shown,
     * validated and sent.
     */
    private lateinit var paymentForm: SignupPaymentPlan
    lateinit var progressDialog: ProgressDialog
    /**
     * Shared by the keystroke watcher, the focus-loss checks and setPaymentForm; the last of them
     * to run decides whether paying is allowed.
     */
    var validated = false
    /**
     * Label inserted into analytics action names, "Cartão" or "Boleto", kept in step with the
     * visible form.
     */
    var trackPaymentForm = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_association_paymentform)
        LayoutUtils.setupToolbar(this, toolbar, "FORMA DE PAGAMENTO", true)

        // The caller must put the member under the key "newMember"; it is sent to the presenter
        // once the payment plan id is set on it.
        newMember = intent.getSerializableExtra("newMember") as RegisterMemberRes
        presenter = PaymentFormPresenter(this, this)
        // The `!!` requires a plan to be saved in shared preferences before this screen starts.
        plan = SharedPreferencesUtils.getPlan(this)!!
        paymentForm = plan.paymentPlans.first()

        // The tabs are added before the listener at 194 is registered, so no onTabSelected fires
        // here; plan title and price are first filled when onResume calls setPaymentForm.
        addPaymentPlanTabs()
        // Both coloured phrases sit in one TextView, so a click anywhere on it opens the plan
        // chooser.
        val terms = "Alterar <font color=" + resources.getString(R.string.link_terms_hexa) + ">Plano de associação</font> ou <font color=" + resources.getString(R.string.link_terms_hexa) + ">Forma de pagamento.</font>"
        text_payment_desc.text = paymentForm.description

        text_alter_plan.text = Html.fromHtml(terms)
        text_alter_plan.setOnClickListener {
            AnaliticsUtils.trackAction(this, "Pagamento - $trackPaymentForm - Trocar Plano")
            // On return, onResume reloads the plan and rebuilds the tabs if the plan id changed.
            startActivity<PlansActivity>("modal" to true)
            overridePendingTransition(R.anim.slide_up_info, R.anim.no_change)
        }
        edit_card_cpf.addTextChangedListener(MaskEditUtil.maskCpfCnpj(edit_card_cpf))
        edit_validity.addTextChangedListener(MaskEditUtil.mask(edit_validity, MaskEditUtil.FORMAT_DATE_MONTH_YEAR))
        edit_cep.addTextChangedListener(MaskEditUtil.mask(edit_cep, MaskEditUtil.FORMAT_CEP))
        edit_card_number.addTextChangedListener(MaskEditUtil.mask(edit_card_number, MaskEditUtil.CREDIT_CARD))

        // Registered after the mask watcher on the same field, so the form is validated after the
        // mask has run on each change.
        edit_card_number.addTextChangedListener(this)
        edit_card_number.setOnFocusChangeListener { _, ignored ->
            if(!edit_card_number.hasFocus()) {
                // Counts the text as shown in the field, mask included, not the unmasked digits
                // that are sent; a longer number still goes through the checksum in
                // CreditCardUtils.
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
        edit_card_name.setOnFocusChangeListener { _, ignored ->
            if(!edit_card_name.hasFocus()) {
                if (edit_card_name.text.isBlank()) {
                    layout_card_name.error = "Nome inválido"
                    validated = false
                }
            }
        }
        edit_validity.addTextChangedListener(this)
        edit_validity.setOnFocusChangeListener { _, ignored ->
            if(!edit_validity.hasFocus()) {
                // Seven characters is the length of MM/AAAA, the format named in the error.
                if (edit_validity.text.length < 7) {
                    layout_validity.error = "Validade incorreta (MM/AAAA)"
                    validated = false
                }
            }
        }
        edit_cvc.addTextChangedListener(this)
        edit_cvc.setOnFocusChangeListener { _, ignored ->
            if(!edit_cvc.hasFocus()) {
                if (edit_cvc.text.length < 3) {
                    layout_cvc.error = "Código inválido"
                    validated = false
                }
            }
        }
        edit_card_cpf.addTextChangedListener(this)
        edit_card_cpf.setOnFocusChangeListener { _, ignored ->
            if(!edit_card_cpf.hasFocus()) {
                if (edit_card_cpf.text.length < 14) {
                    layout_card_cpf.error = "CPF inválido"
                    validated = false
                }
            }
        }
        edit_user_address.addTextChangedListener(this)
        edit_user_address.setOnFocusChangeListener { _, ignored ->
            if(!edit_user_address.hasFocus()) {
                if (edit_user_address.text.isBlank()) {
                    layout_user_address.error = "Endereço inválido"
                    validated = false
                }
            }
        }
        // This check and the city, district, state and CEP checks below only show an error; they
        // leave `validated` as it is.
        edit_address_number.addTextChangedListener(this)
        edit_address_number.setOnFocusChangeListener { _, ignored ->
            if(!edit_address_number.hasFocus()) {
                if (edit_address_number.text.isBlank()) {
                    layout_address_number.error = "Número inválido"
                }
            }
        }
        edit_city.addTextChangedListener(this)
        edit_city.setOnFocusChangeListener { _, ignored ->
            if(!edit_city.hasFocus()) {
                if (edit_city.text.isBlank()) {
                    layout_city.error = "Cidade inválida"
                }
            }
        }
        edit_district.addTextChangedListener(this)
        edit_district.setOnFocusChangeListener { _, ignored ->
            if(!edit_district.hasFocus()) {
                if (edit_district.text.isBlank()) {
                    layout_district.error = "Bairro inválido"
                }
            }
        }
        edit_state.addTextChangedListener(this)
        edit_state.setOnFocusChangeListener { _, ignored ->
            if(!edit_state.hasFocus()) {
                // Rejects anything shorter than two characters or missing from
                // ValidationUtils.states; the comparison is exact, so case matters.
                if(edit_state.text.length < 2 || !ValidationUtils.states.contains(edit_state.text.toString())) {
                    layout_state.error = "UF inválida"
                }
            }
        }
        edit_cep.addTextChangedListener(this)
        edit_cep.setOnFocusChangeListener { _, ignored ->
            if(!edit_cep.hasFocus()) {
                // Nine characters is treated as a complete CEP; only then is the address lookup
                // started, and its answer comes back in updateAddress or showErrorMessage.
                if (edit_cep.text.length < 9) {
                    layout_cep.error = "CEP inválido"
                } else {
                    showLoader()
                    presenter.fetchAddress(edit_cep.text.toString())
                }
            }
        }

        tablayout_buttons.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab positions follow the order of plan.paymentPlans, because addPaymentPlanTabs
                // adds one tab per entry in that order.
                setPaymentForm(plan.paymentPlans[tab.position])
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        btn_pay.setOnClickListener {
            // Analytics is tracked on every press, but the card only goes out when `validated` is
            // true; otherwise the press does nothing more.
            if(paymentForm.paymentType == "CREDIT") {
                AnaliticsUtils.trackAction(this, "Pagamento - $trackPaymentForm - Efetuar Pagamento")
                // Positions follow the drawable order of the adapter at 251: position 2 shows the
                // Mastercard icon and sends "MASTER", and position 0, the generic icon, sends "0".
                val flag = when (spinner_cards.selectedItemPosition) {
                    1 -> "VISA"
                    2 -> "MASTER"
                    3 -> "DINERS"
                    4 -> "ELO"
                    5 -> "HIPERCARD"
                    else -> "0"
                }
                // The number and CPF are sent without mask characters, while the CVC and validity
                // go exactly as typed.
                val number = MaskEditUtil.unmask(edit_card_number.text.toString())
                val cardCvc = edit_cvc.text.toString()
                val validity = edit_validity.text.toString()
                val nameOnCard = edit_card_name.text.toString()
                val cpfOnCard = MaskEditUtil.unmask(edit_card_cpf.text.toString())
                // Every card sent from this screen is marked to be saved.
                val saveCard = true
                val card = AIXCard(flag, number, cardCvc, nameOnCard, validity, cpfOnCard, saveCard)
                if(validated) {
                    showLoader()
                    // The member carries the id of whichever payment plan is selected at the
                    // moment of paying.
                    newMember.paymentPlan = paymentForm.id
                    presenter.registerMember(newMember, card)
                }
            } else if ( paymentForm.paymentType == "BANKSLIP") {
                AnaliticsUtils.trackAction(this, "Pagamento - $trackPaymentForm - Efetuar Pagamento")
                val cepB = edit_cep.text.toString()
                val addressB = edit_user_address.text.toString()
                val numberB = edit_address_number.text.toString()
                val complementB = edit_comlement.text.toString()
                val districtB = edit_district.text.toString()
                val cityB = edit_city.text.toString()
                val stateB = edit_state.text.toString()
                val address = Address(cepB, addressB, numberB, complementB, districtB, cityB, stateB)
                if (validated) {
                    showLoader()
                    newMember.paymentPlan = paymentForm.id
                    // The bank-slip path sends no card, only the address built from the form.
                    presenter.registerMember(newMember, null, address)
                }
            }

        }

        // The brand list and the brand-detection watcher serve the card tab whichever payment plan
        // comes first.
        val adapter = CreditCardSpinnerAdapter(this, R.layout.spinner_credit_card, arrayListOf(R.drawable.ic_generico, R.drawable.ic_visa, R.drawable.ic_mastercard, R.drawable.ic_diners, R.drawable.ic_elo, R.drawable.ic_hipercard))
        spinner_cards.adapter = adapter

        // Selects the card brand matching the typed number
        edit_card_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                spinner_cards.setSelection(CreditCardUtils.getFlag(edit_card_number.text.toString()), true)
            }

        })
        // This uses the first payment plan from above.
        when (paymentForm.paymentType) {
            "CREDIT" -> {
                // Only sets up the initial view; onResume then calls setPaymentForm, which repeats
                // this choice for the selected tab.
                trackPaymentForm = "Cartão"
                include_creditcard.visibility = View.VISIBLE
                include_boleto.visibility = View.GONE
            }
            "BANKSLIP" -> {
                trackPaymentForm = "Boleto"
                include_boleto.visibility = View.VISIBLE
                include_creditcard.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the given payment plan's prices and description, switches the visible form to its
     * payment type and recomputes `validated` for that form, so switching tabs never keeps the
     * other form's result.
     */
    fun setPaymentForm(selectedPaymentForm: SignupPaymentPlan) {
        this.paymentForm = selectedPaymentForm
        val amount = paymentForm.recurrentAmount

        text_plan_title.text = plan.name
        // Formats with the device's default locale, so a recurrentAmount of 49.9 shows as "R$
        // 49.90" or "R$ 49,90" depending on its decimal separator, followed by "/" and the cycle
        // period text.
        text_plan_price.text = String.format("R$ %.02f", amount) + "/" + paymentForm.getCiclePeriodString()
        text_plan_desc.text = String.format("R$ %.02f", paymentForm.idCardAmount) + " CARTEIRINHA (pago uma vez somente)"
        text_payment_desc.text = paymentForm.description
        if (paymentForm.paymentType == "CREDIT") {
            trackPaymentForm = "Cartão"
            validated = ValidationUtils.validateFieldsCreditCard(this)
            include_creditcard.visibility = View.VISIBLE
            include_boleto.visibility = View.GONE
        } else if (paymentForm.paymentType == "BANKSLIP") {
            trackPaymentForm = "Boleto"
            validated = ValidationUtils.validateFieldsBoleto(this)
            include_boleto.visibility = View.VISIBLE
            include_creditcard.visibility = View.GONE
        }
        if(validated) {
            btn_pay.background = ContextCompat.getDrawable(this, R.drawable.btn_shape_1_on)
        } else {
            btn_pay.background = ContextCompat.getDrawable(this, R.drawable.btn_shape_1_off)
        }
    }

    /**
     * Reloads the saved plan on every resume. A plan changed through the change-plan link gets
     * its own tabs, the first one selected; the payment form follows the selected tab.
     */
    override fun onResume() {
        super.onResume()
        val shownPlan = plan
        // The plan is replaced before the tabs are rebuilt, so the tab selections fired during the
        // rebuild index the new plan's payment plans.
        plan = SharedPreferencesUtils.getPlan(this)!!
        if (plan.id != shownPlan.id) {
            tablayout_buttons.removeAllTabs()
            addPaymentPlanTabs()
        }
        // On first resume the tabs from onCreate are kept and the first is selected, so this shows
        // the first payment plan with its prices.
        paymentForm = plan.paymentPlans[tablayout_buttons.selectedTabPosition]
        setPaymentForm(paymentForm)
        AnaliticsUtils.trackScreen(this, "Associação - $trackPaymentForm")
    }

    private fun addPaymentPlanTabs() {
        for (paymentPlan in plan.paymentPlans) {
            // Tab text is each payment plan's name; the click handler and onTabSelected rely on
            // this list's order.
            tablayout_buttons.addTab(tablayout_buttons.newTab().setText(paymentPlan.name))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed(), so it is recorded while the activity is already
        // finishing.
        AnaliticsUtils.trackAction(this, "Pagamento - $trackPaymentForm - Voltar")
    }

    override fun memberRegistered() {
        // Reached only after showLoader() in the pay handler, which is why the lateinit dialog
        // needs no initialization check here.
        progressDialog.dismiss()
        // clearTop removes the signup screens above AssociationFinishActivity from the back stack
        // if it is already there; "buy" tells it which payment type was used.
        startActivity(intentFor<AssociationFinishActivity>("buy" to paymentForm.paymentType, "changePlan" to false).clearTop())
    }
    override fun showErrorMessage(message: String) {
        // The error may arrive before any loader was shown, and reading an unset lateinit field
        // would throw.
        if(::progressDialog.isInitialized)
            progressDialog.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun updateAddress(fetchedAddress: AddressData) {
        if(::progressDialog.isInitialized)
            progressDialog.dismiss()
        // A null street is taken as a failed lookup; the other fields are then left as typed.
        if(fetchedAddress.logradouro != null) {
            edit_user_address.setText(fetchedAddress.logradouro)
            edit_city.setText(fetchedAddress.cidade)
            edit_state.setText(fetchedAddress.estado)
            edit_district.setText(fetchedAddress.bairro)
            // Focus moves to the number field, since the lookup does not return a house number.
            edit_address_number.requestFocus()
        } else {
            Toast.makeText(this, "Não foi possível atualizar o endereço. Tente novamente mais tarde.(929)", Toast.LENGTH_SHORT).show()
        }
        // Clears errors that earlier focus-loss checks set on the filled fields; this runs whether
        // or not the lookup found an address.
        layout_user_address.error = ""
        layout_city.error = ""
        layout_state.error = ""
        layout_district.error = ""
    }

    private fun showLoader() {
        // Each call creates a new dialog and overwrites the field, so only the newest one can be
        // dismissed by the callbacks.
        progressDialog = ProgressDialog.show(this, "", "Carregando", true)
    }
}
