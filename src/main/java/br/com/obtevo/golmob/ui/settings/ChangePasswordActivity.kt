/*
 * Lets a signed-in user change their password. The button handler checks the new password locally,
 * then sends the old and new values with the stored token through a Retrofit service and reports
 * the result with toasts. A progress dialog stays up from the request until a callback dismisses
 * it. A confirmed change closes the screen through onBackPressed, which also logs the back action
 * to analytics.
 */
package br.com.obtevo.golmob.ui.settings

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Toast
import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_change_password.*
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ChangePasswordActivity : AppCompatActivity(), TextWatcher {

    // Services
    private val url = "https://backend.example"
    /**
     * Read from preferences just before each request and sent as a Bearer authorization header; it
     * is unset until a request is first attempted.
     */
    private lateinit var token: String

    /**
     * Assigned just before the request is enqueued, so the callbacks that dismiss it always see an
     * initialized dialog.
     */
    lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        LayoutUtils.setupToolbar(this, toolbar, "ALTERAR SENHA", true)
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)
        btn_change_password.setOnClickListener {
            validateAndCallAPI()
        }
    }

    /**
     * Length is checked before equality, so "abc12" gets the length message even when both fields
     * match, while "abc123" against "abc124" passes length and gets the mismatch message. With no
     * stored user the method returns without a request or a message.
     */
    fun validateAndCallAPI() {
        val old_password = current_password.text.toString()
        val new_password = edit_password.text.toString()
        val repeat_new_password = repeat_password.text.toString()
        val user = SharedPreferencesUtils.getUser(applicationContext)
        if (new_password.length < 6) {
            Toast.makeText(this, "Sua senha deve conter ao menos 6 caracteres!", Toast.LENGTH_SHORT).show()
        } else if (new_password != repeat_new_password) {
            Toast.makeText(this, "As senhas devem ser iguais!", Toast.LENGTH_SHORT).show()
        } else {
            if (user != null) {
                token = SharedPreferencesUtils.getToken(this)
                val loggingInterceptor = HttpLoggingInterceptor()
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
                // A new OkHttp client and Retrofit service are built on every submission; BASIC
                // logging writes the request and response lines to the log.
                val httpClient = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()
                val requestInterface = Retrofit.Builder()
                    .baseUrl(url)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(GolmobService::class.java)
                // newPassword is taken from the repeat field, which at this point equals the new
                // password field.
                val call = requestInterface.changePassword(
                    mapOf("password" to old_password, "newPassword" to repeat_new_password),
                    "Bearer $token"
                )
                progressDialog = ProgressDialog.show(this, "", "Carregando", true)

                call.enqueue(object : Callback<ApiReturn<Void>> {
                    override fun onResponse(
                        call: Call<ApiReturn<Void>>,
                        response: Response<ApiReturn<Void>>
                    ) {
                        Log.d("ninja", "isSuccessful")
                        try {
                            Log.d("ninja", "try")
                            // A non-2xx response has a null body, so the !! throws and control
                            // moves to the catch block, which reads the error body instead.
                            if (response.body()!!.success) {
                                progressDialog.dismiss()
                                Toast.makeText(this@ChangePasswordActivity, "Senha alterada com sucesso!", Toast.LENGTH_SHORT).show()
                                onBackPressed()
                            } else {
                                val ret = response.body()
                                // first() throws on an empty messages list; that also lands in the
                                // catch block, where a 2xx response has a null error body, so the
                                // generic message appears.
                                val message = ret?.messages?.first()
                                if (message != null) {
                                    progressDialog.dismiss()
                                    Toast.makeText(this@ChangePasswordActivity, message.responseMessage, Toast.LENGTH_SHORT).show()
                                } else {
                                    progressDialog.dismiss()
                                    Toast.makeText(this@ChangePasswordActivity, "Ocorreu um erro ao tentar alterar a senha. Tente novamente mais tarde.(910)", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } catch (e: Exception) {
                            progressDialog.dismiss()
                            try {
                                // Expects a body like {"messages":[{"responseMessage":"..."}]}; a
                                // non-JSON body, missing field or empty array falls to the inner
                                // catch.
                                var jObjError = JSONObject(response.errorBody()!!.string())
                                Toast.makeText(this@ChangePasswordActivity, (jObjError.getJSONArray("messages").get(0) as JSONObject).getString("responseMessage"), Toast.LENGTH_SHORT).show()
                            } catch (e: Exception) {
                                Toast.makeText(this@ChangePasswordActivity, "Ocorreu um erro ao tentar alterar a senha. Tente novamente mais tarde.(912)", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<ApiReturn<Void>>,
                         t: Throwable
                    ) {
                        // Reached on network failure or when the response cannot be converted, so
                        // only the generic message is available.
                        progressDialog.dismiss()
                        Toast.makeText(this@ChangePasswordActivity, "Ocorreu um erro ao tentar alterar a senha. Tente novamente mais tarde.(915)", Toast.LENGTH_SHORT).show()
                    }
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AnaliticsUtils.trackScreen(this, "Usuário - Alterar Senha")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AnaliticsUtils.trackAction(this, "Alterar Senha - Voltar")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
