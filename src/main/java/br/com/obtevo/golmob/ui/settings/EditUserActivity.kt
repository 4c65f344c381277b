/*
 * Lets a signed-in user edit their stored profile (birth date, email, phone, sex and postal
 * address) and send it to the server. onCreate fills the form from the user and user-data records
 * in SharedPreferencesUtils, attaches input masks and validators that run when a field loses
 * focus, and wires the save button to validateAndCallAPI. Leaving the CEP field with a long enough
 * value runs updateAddressWithCEP, which looks the code up on a second service and overwrites
 * street, district, city and state. Saving runs validateData, which decides isDataValid, then
 * posts an EditData built from the form with the stored token. Both network calls share the
 * progressDialog field for their spinner.
 */
package br.com.obtevo.golmob.ui.settings

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.Address
import br.com.obtevo.golmob.models.golmob.AddressData
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.EditData
import br.com.obtevo.golmob.models.golmob.UserAddressRes
import br.com.obtevo.golmob.models.golmob.UserEditRes
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.CustomDateUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.MaskEditUtil
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.golmob.utils.ValidationUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_edit_user.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditUserActivity : AppCompatActivity(), TextWatcher{

    val index : Int = 0

    private val url = "https://api.example"
    /**
     * Base address for the postal-code lookup in updateAddressWithCEP, kept apart from url, which
     * serves the profile update.
     */
    private val cepURL = "https://cep.example/"
    /**
     * Read from SharedPreferencesUtils just before the update call and sent with a Bearer prefix;
     * being lateinit, reading it before validateAndCallAPI has assigned it would throw.
     */
    private lateinit var token : String
    /**
     * Submit gate for validateAndCallAPI. The blur handlers set it false on a bad field, but
     * validateData resets it to false and sets it true only after all of its own checks pass, so
     * only those checks decide whether the request is sent.
     */
    var isDataValid : Boolean = false
    /**
     * Set by validateData: true when the stored address has a non-empty zip code, number, district
     * or street. It switches on the address checks; complement, city and state are not looked at.
     */
    var userHadAddress : Boolean = false

    /**
     * Shared by the lookup and the save call: each show replaces the reference, so each callback
     * dismisses whichever dialog was shown last.
     */
    lateinit var progressDialog : ProgressDialog

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user)
        LayoutUtils.setupToolbar(this, this.toolbar, "EDITAR DADOS", true)
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)
        // Both records must be present for the form to be pre-filled; if either is null the fields
        // stay empty and the user must type everything before saving.
        val userData = SharedPreferencesUtils.getUserData(applicationContext)
        val user = SharedPreferencesUtils.getUser(applicationContext)
        if(userData != null && user != null) {
            edit_birth_date.setText(CustomDateUtils.convertDate(userData.birthDate))
            // When the caller passes SHOULD_HIDE_EMAIL as true the email field starts unfilled, so
            // the user must type one before validateData's email check passes.
            if(!intent.getBooleanExtra("SHOULD_HIDE_EMAIL", false)) {
                edit_email.setText(user.email)
            }
            edit_telephone.setText(userData.phoneNumber)
            val address = userData.address
            // City and state are not read from the stored address; only the CEP lookup below fills
            // them. Passing false keeps focus where it is, since the user has not typed anything
            // yet.
            if(address != null) {
                edit_cep.setText(address.zipCode)
                edit_address_number.setText(address.number)
                edit_district.setText(address.district)
                edit_complement.setText(address.complement)
                edit_user_address.setText(address.street)
                updateAddressWithCEP(false)
            }
        }

        // Masks are attached after the stored values are set, so those values appear as stored and
        // are not reformatted; later length checks count them as they are.
        edit_birth_date.addTextChangedListener(MaskEditUtil.mask(edit_birth_date, MaskEditUtil.FORMAT_DATE))
        edit_cep.addTextChangedListener(MaskEditUtil.mask(edit_cep, MaskEditUtil.FORMAT_CEP))
        edit_telephone.addTextChangedListener(MaskEditUtil.mask(edit_telephone, MaskEditUtil.FORMAT_FONE))

        val spinner = this.sex_spinner
        val adapter = ArrayAdapter.createFromResource(this, R.array.sex_array, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item )
        spinner.adapter = adapter
        val sexArray = resources.getStringArray(R.array.sex_array)
        // The stored gender must equal an entry of R.array.sex_array exactly; indexOf returns -1
        // when nothing matches.
        if(userData?.gender != null)
            spinner.setSelection(sexArray.indexOf(userData.gender))
        else
            this.sex_spinner.prompt = "SEXO"

        // Each blur handler checks its field only once it has lost focus, then shows or clears an
        // error on the matching layout and sets isDataValid to false on failure.
        edit_birth_date.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                setDateErrorMessage()
            }
        }
        edit_email.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if(!edit_email.hasFocus()){
                    // EMAIL_ADDRESS is the platform's built-in pattern; a blank field does not
                    // match it.
                    if(edit_email.text == null|| !Patterns.EMAIL_ADDRESS.matcher(edit_email.text).matches()){
                        layout_edit_email.error = "Email inválido"
                        isDataValid = false
                    }else layout_edit_email.error = null
                }
            }
        }

        edit_telephone.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                setPhoneErrorMessage()
            }
        }

        edit_user_address.addTextChangedListener(this)
        edit_user_address.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if(!edit_user_address.hasFocus()){
                    if(edit_user_address.text.isBlank()){
                        layout_user_address.error = "Endereço inválido"
                        isDataValid = false
                    }else layout_user_address.error = ""
                }
            }
        }

        edit_address_number.addTextChangedListener(this)
        edit_address_number.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if(!edit_address_number.hasFocus()){
                    if(edit_address_number.text.isBlank()){
                        layout_address_number.error = "Número inválido"
                        isDataValid = false
                    }else layout_address_number.error = ""
                }
            }
        }

        edit_city.addTextChangedListener(this)
        edit_city.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if(!edit_city.hasFocus()){
                    if(edit_city.text.isBlank()){
                        layout_city.error = "Cidade inválida"
                        isDataValid = false
                    }else layout_city.error = ""
                }
            }
        }

        edit_district.addTextChangedListener(this)
        edit_district.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if(!edit_district.hasFocus()){
                    if(edit_district.text.isBlank()){
                        layout_district.error = "Bairro inválido"
                        isDataValid = false
                    }else layout_district.error = ""
                }
            }
        }

        edit_state.addTextChangedListener(this)
        edit_state.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if(!edit_state.hasFocus()){
                    // Two checks: the text must have at least two characters, and it must exactly
                    // match an entry in ValidationUtils.states. Case counts.
                    if(edit_state.text.length < 2){
                        layout_state.error = "UF inválida"
                        isDataValid = false
                    }else if(!ValidationUtils.states.contains(edit_state.text.toString())){
                        layout_state.error = "UF inválida"
                        isDataValid = false
                    } else layout_state.error = ""
                }
            }
        }

        edit_cep.addTextChangedListener(this)
        edit_cep.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if(!edit_cep.hasFocus()){
                    // The length counts the text as shown, characters added by the mask included.
                    if(edit_cep.text.length < 9) {
                        layout_cep.error = "CEP inválido"
                        isDataValid = false
                    } else{
                        layout_cep.error = ""
                        // Any CEP that passes the length check triggers a lookup on every blur,
                        // which overwrites street, city, state and district even when the user
                        // already typed them, then moves focus to the number field.
                        updateAddressWithCEP()
                    }
                }
            }
        }

        btn_save_changes.setOnClickListener{
            validateAndCallAPI()
        }

    }

    /**
     * Looks the form's CEP up on the service at cepURL and copies street, city, state and district
     * into the form. onCreate passes false so a pre-fill does not move focus; the CEP blur handler
     * uses the default true, which focuses the number field afterwards. Every outcome dismisses
     * the dialog, and each failure path shows a toast with its own code.
     */
    fun updateAddressWithCEP(shouldGoToNumber : Boolean = true){

        val service = ApiBuilder.retrofitBuilder(cepURL).create(GolmobService::class.java)
        // The service receives only what MaskEditUtil.unmask returns for the masked text.
        val call = service.getCEP(MaskEditUtil.unmask(edit_cep.text.toString()))

        progressDialog =  ProgressDialog.show(this, "", "Carregando", true)

        call.enqueue(object: Callback<UserAddressRes> {
            override fun onResponse(call: Call<UserAddressRes>, res: Response<UserAddressRes>) {
                if(res.isSuccessful){
                    Log.d("ninja", "isSuccessful")
                    try{
                        progressDialog.dismiss()

                        // A successful response with no body makes the !! throw, which the catch
                        // turns into the 930 toast.
                        val data : AddressData = res.body()!!.data

                        // A null logradouro means no street came back: the form is left untouched
                        // and the 929 toast is shown.
                        if(data.logradouro != null){
                            edit_user_address.setText(data.logradouro)
                            edit_city.setText(data.cidade)
                            edit_state.setText(data.estado)
                            edit_district.setText(data.bairro)
                            if(shouldGoToNumber)
                                edit_address_number.requestFocus()
                        }else{
                            var toast: Toast = Toast.makeText(
                                    this@EditUserActivity,
                                    "Não foi possível atualizar o endereço. Tente novamente mais tarde.(929)",
                                    Toast.LENGTH_SHORT
                            )
                            toast.show()
                        }
                        // These clears run after either branch, so errors on the four address
                        // fields disappear even when the lookup found no street.
                        layout_user_address.error = ""
                        layout_city.error= ""
                        layout_state.error= ""
                        layout_district.error= ""
                    } catch (e : Exception) {
                        progressDialog.dismiss()
                        var toast: Toast = Toast.makeText(
                                this@EditUserActivity,
                                "Não foi possível atualizar o endereço. Tente novamente mais tarde.(930)",
                                Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }

                }else{
                    // A non-2xx status changes no field and shows the 931 toast.
                    progressDialog.dismiss()
                    var toast: Toast = Toast.makeText(
                            this@EditUserActivity,
                            "Não foi possível atualizar o endereço. Tente novamente mais tarde.(931)",
                            Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }
            // Reached when no HTTP response arrives or it cannot be converted; the form keeps its
            // values.
            override fun onFailure(call: Call<UserAddressRes>, t: Throwable) {
                progressDialog.dismiss()
                var toast: Toast = Toast.makeText(
                        this@EditUserActivity,
                        "Não foi possível atualizar o endereço. Tente novamente mais tarde.(932)",
                        Toast.LENGTH_SHORT
                )
                toast.show()
            }

        })
    }

    /**
     * Runs validateData and, only when it sets isDataValid and a stored user exists, sends
     * EditData to editMember. The name comes from the stored user, not the form. On success it
     * refreshes stored data through SharedPreferencesUtils.updateUserData and closes the screen
     * via onBackPressed.
     */
    fun validateAndCallAPI(){
        validateData()
        if(isDataValid){
            val user = SharedPreferencesUtils.getUser(applicationContext)

            if(user != null){

                val client = ApiBuilder.retrofitBuilder(url)
                val service = client.create(GolmobService::class.java)
                val email = edit_email.text.toString()
                val birthDate = edit_birth_date.text.toString()
                val phone = edit_telephone.text.toString()
                // The chosen spinner entry is sent as its text from R.array.sex_array.
                val sex = this.sex_spinner.selectedItem as String
                this.token = SharedPreferencesUtils.getToken(applicationContext)

                val call : Call<ApiReturn<UserEditRes>>
                // userHadAddress only decided which checks validateData ran; each branch builds
                // the same Address from the form fields, so the form's address is sent either way.
                if(userHadAddress){
                    val userAddress = edit_user_address.text.toString()
                    val addressNumber = edit_address_number.text.toString()
                    val addressDistrict = edit_district.text.toString()
                    val addressComplement = edit_complement.text.toString()
                    val addressCEP = edit_cep.text.toString()
                    val addressCity = edit_city.text.toString()
                    val addressUF = edit_state.text.toString()
                    val address = Address(addressCEP,userAddress,addressNumber,
                        addressComplement,addressDistrict,addressCity,addressUF)
                    val editData = EditData(address, user.name, email,
                            CustomDateUtils.convertDateToAixFormat(birthDate), sex, phone)
                    call = service.editMember(editData, "Bearer " + token)
                }else{
                    val userAddress = edit_user_address.text.toString()
                    val addressNumber = edit_address_number.text.toString()
                    val addressDistrict = edit_district.text.toString()
                    val addressComplement = edit_complement.text.toString()
                    val addressCEP = edit_cep.text.toString()
                    val addressCity = edit_city.text.toString()
                    val addressUF = edit_state.text.toString()
                    val address = Address(addressCEP,userAddress,addressNumber,
                            addressComplement,addressDistrict,addressCity,addressUF)
                    val editData = EditData(address, user.name, email,
                            CustomDateUtils.convertDateToAixFormat(birthDate), sex, phone)
                    call = service.editMember(editData, "Bearer " + token)
                }

                progressDialog =  ProgressDialog.show(this, "", "Carregando", true)
                call.enqueue(object: Callback<ApiReturn<UserEditRes>> {
                    override fun onResponse(call: Call<ApiReturn<UserEditRes>>, res: Response<ApiReturn<UserEditRes>>) {
                        if(res.isSuccessful){
                            Log.d("ninja", "isSuccessful")
                            progressDialog.dismiss()
                            SharedPreferencesUtils.updateUserData(applicationContext)
                            var toast: Toast = Toast.makeText(
                                    this@EditUserActivity,
                                    "Dados alterados com sucesso!",
                                    Toast.LENGTH_SHORT
                            )
                            toast.show()
                            onBackPressed()
                        }else{
                            Log.d("ninja", "isNotSuccessful")
                            try {
                                // The error body is read as JSON and the first entry's
                                // responseMessage is shown; for example
                                // {"messages":[{"responseMessage":"X"}]} shows X. A missing body,
                                // non-JSON text, an empty array or a missing key throws and falls
                                // to the 902 toast; since dismiss comes after the parse, the catch
                                // dismisses too.
                                val jObjError = JSONObject(res.errorBody()!!.string())
                                progressDialog.dismiss()
                                var toast: Toast = Toast.makeText(
                                        this@EditUserActivity,
                                        (jObjError.getJSONArray("messages").get(0) as JSONObject).getString("responseMessage"),
                                        Toast.LENGTH_SHORT
                                )
                                toast.show()
                            } catch (e: Exception) {
                                progressDialog.dismiss()
                                var toast: Toast = Toast.makeText(
                                        this@EditUserActivity,
                                        "Erro ao alterar dados. Por favor, tente novamente mais tarde.(902)",
                                        Toast.LENGTH_SHORT
                                )
                                toast.show()
                            }
                        }

                    }
                    // Network-level failure: nothing is stored and the form keeps its values for
                    // another try.
                    override fun onFailure(call: Call<ApiReturn<UserEditRes>>, t: Throwable) {
                        progressDialog.dismiss()
                        var toast: Toast = Toast.makeText(
                                this@EditUserActivity,
                                "Erro ao alterar dados. Por favor, tente novamente mais tarde.(901)",
                                Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }

                })
            }

        }
    }

    /**
     * Blur check for the phone: with the field unfocused, fewer than 12 characters, mask
     * characters included, marks it invalid. validateData repeats the same 12-character rule, and
     * that copy is what blocks saving.
     */
    private fun setPhoneErrorMessage() {
        if (!edit_telephone.hasFocus()) {
            if (edit_telephone.text.length < 12){
                layout_edit_telephone.error = "Telefone inválido"
                isDataValid = false
            }
            else layout_edit_telephone.error = null
        }
    }

    /**
     * Blur check for the birth date, run only when the field is unfocused. The text must be
     * exactly 10 characters, the length of the dd/MM/yyyy pattern (2+1+2+1+4), then must parse,
     * lie in the past and be at least 18 years back; each failure sets its own error text.
     */
    private fun setDateErrorMessage() {
        if (!edit_birth_date.hasFocus()) {
            if(edit_birth_date.text != null) {
                if(edit_birth_date.text.length == 10){
                    try {
                        val inputFormat = SimpleDateFormat("dd/MM/yyyy")
                        // Non-lenient parsing rejects days that do not exist, such as day 31 of
                        // February, instead of rolling them into the next month; the catch turns
                        // that into Data inválida.
                        inputFormat.isLenient = false
                        val birthDate = inputFormat.parse(edit_birth_date.text.toString())
                        val currentDate = Date()
                        if (birthDate.before(currentDate)) {
                            val cal = Calendar.getInstance()
                            // The limit is now minus 18 years, keeping the current time of day,
                            // while the parsed date is at midnight. Someone whose 18th birthday is
                            // today is therefore before the limit and passes; one day younger
                            // fails.
                            cal.add(Calendar.YEAR, -18)
                            val olderThanLimitDate = cal.time

                            if (birthDate.before(olderThanLimitDate)) {
                                layout_edit_birth_date.error = null
                            } else {
                                layout_edit_birth_date.error = "Você precisa ser maior de 18 anos"
                                isDataValid = false
                            }
                        } else {
                            layout_edit_birth_date.error = "Data inválida"
                            isDataValid = false
                        }
                    } catch (error: Exception) {
                        layout_edit_birth_date.error = "Data inválida"
                        isDataValid = false
                    }
                } else {
                    layout_edit_birth_date.error = "Data inválida (DD/MM/AAAA)"
                    isDataValid = false
                }
            }
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with one toast; isDataValid
     * ends true only when every check passes. With no stored user data nothing is checked or shown
     * and the flag stays false. The birth date is checked with CustomDateUtils.isDateValid here;
     * the 18-year limit is applied only by setDateErrorMessage on blur.
     */
    private fun validateData(){
        val userData = SharedPreferencesUtils.getUserData(applicationContext)
        isDataValid = false
        if(userData != null){
            if(!CustomDateUtils.isDateValid(edit_birth_date.text.toString())){
                val toast: Toast = Toast.makeText(
                        this,
                        "Data de nascimento inválida!",
                        Toast.LENGTH_SHORT
                )
                toast.show()
            } else if(!Patterns.EMAIL_ADDRESS.matcher(edit_email.text).matches()) {
                val toast: Toast = Toast.makeText(
                        this,
                        "Email inválido!",
                        Toast.LENGTH_SHORT
                )
                toast.show()
            } else if(edit_telephone.text.length < 12) {
                val toast: Toast = Toast.makeText(
                        this,
                        "Telefone inválido!",
                        Toast.LENGTH_SHORT
                )
                toast.show()
            } else {
                // Address fields are only required when the stored profile already has an address
                var address = userData.address
                // Reset on each attempt so an earlier result does not carry over. For example, a
                // stored address holding only a complement leaves it false, and every address
                // check below is skipped.
                userHadAddress = false
                if(address!= null){
                    if(!address.zipCode.isNullOrEmpty())
                        userHadAddress = true
                    if(!address.number.isNullOrEmpty())
                        userHadAddress = true
                    if(!address.district.isNullOrEmpty())
                        userHadAddress = true
                    if(!address.street.isNullOrEmpty())
                        userHadAddress = true
                }
                if(userHadAddress && edit_user_address.text.isBlank()) {
                    val toast: Toast = Toast.makeText(
                            this,
                            "Endereço inválido!",
                            Toast.LENGTH_SHORT
                    )
                    toast.show()
                } else if(userHadAddress && edit_address_number.text.isBlank()) {
                    val toast: Toast = Toast.makeText(
                            this,
                            "Número inválido!",
                            Toast.LENGTH_SHORT
                    )
                    toast.show()
                } else if(userHadAddress && edit_city.text.isBlank()) {
                    val toast: Toast = Toast.makeText(
                            this,
                            "Cidade inválida!",
                            Toast.LENGTH_SHORT
                    )
                    toast.show()
                } else if(userHadAddress && edit_district.text.isBlank()) {
                    val toast: Toast = Toast.makeText(
                            this,
                            "Bairro inválido!",
                            Toast.LENGTH_SHORT
                    )
                    toast.show()
                } else if(userHadAddress && edit_state.text.length < 2) {
                    val toast: Toast = Toast.makeText(
                            this,
                            "UF inválida!",
                            Toast.LENGTH_SHORT
                    )
                    toast.show()
                } else if(userHadAddress && !ValidationUtils.states.contains(edit_state.text.toString())) {
                    val toast: Toast = Toast.makeText(
                            this,
                            "UF inválida!",
                            Toast.LENGTH_SHORT
                    )
                    toast.show()
                } else if(userHadAddress && edit_cep.text.length < 9) {
                    val toast: Toast = Toast.makeText(
                            this,
                            "CEP inválido!",
                            Toast.LENGTH_SHORT
                    )
                    toast.show()
                } else{
                    isDataValid = true
                }
            }
        }

    }

    /**
     * Logs a screen view each time the activity resumes, including when returning to it from
     * another screen.
     */
    override fun onResume(){
        super.onResume()
        AnaliticsUtils.trackScreen(this, "Usuário - Editar Dados")
    }

    /**
     * Also called after a successful save, so the back action is logged then as well as on a real
     * back press.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AnaliticsUtils.trackAction(this, "Editar Dados - Voltar")
    }

}
