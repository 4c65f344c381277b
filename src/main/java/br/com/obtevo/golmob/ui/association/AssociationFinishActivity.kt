/*
 * Shows the closing screen of a payment flow, picking image, texts and toolbar title from the
 * "buy" and "changePlan" intent extras, then routing the main button and the back press to
 * MainActivity or WalletActivity. For "BANKSLIP" the button asks GolmobService.checkout for a
 * gateway URL and, if the body has none, falls back to loadBankslip's download call; either URL is
 * opened through a chooser. progressDialog, loadingBoleto and billingRefreshed are shared between
 * taps, the delayed retry and the Retrofit callbacks, which run on the main thread. The dialog
 * must be shown before either request starts, since the callbacks dismiss it. trackPaymentForm,
 * set once in onCreate, feeds the analytics labels and the back-press routing.
 */
package br.com.obtevo.golmob.ui.association

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.CheckoutRes
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.ui.settings.WalletActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_association_finish.*

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.jetbrains.anko.intentFor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AssociationFinishActivity : AppCompatActivity() {

    /**
     * Assigned only in the BANKSLIP branch of the button listener; loadBankslip and every callback
     * dismiss it, so they rely on that assignment having run first.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * True while a checkout or download request is in flight. A tap while it is true takes the
     * toast branch, which clears it again.
     */
    var loadingBoleto = false
    /**
     * Limits the refresh-and-retry to one round: set before the delayed retry, cleared once a tap
     * gets past that check.
     */
    private var billingRefreshed = false
    /**
     * Holds "Boleto" or "Cartão" for the two purchase cases and stays empty otherwise, including
     * for changePlan and an empty "buy". onBackPressed uses the empty value to pick the wallet.
     */
    var trackPaymentForm = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_association_finish)

        // Both extras must be present; a missing extra is null, and the non-null casts then throw
        // before the layout is filled.
        val buy = intent.getSerializableExtra("buy") as String
        val changePlan = intent.getSerializableExtra("changePlan") as Boolean

        // Each branch yields its toolbar title as its last expression; changePlan wins over any
        // "buy" value.
        val toolbarName: String? = if (changePlan) {
            Picasso.get().load(R.drawable.ic_check).into(img_img)

            text_name.setText("Tudo certo!")
            text_description.setText("A forma de pagamento foi alterada com sucesso!")
            btn_home.setText("VOLTAR")
            "ALTERAR FORMA DE PAGAMENTO"
        } else {
            when (buy) {
                "BANKSLIP" -> {
                    Picasso.get().load(R.drawable.ic_boleto_gerado).into(img_img)
                    text_name.setText(resources.getString(R.string.association_finish_boleto_title))
                    text_description.setText(resources.getString(R.string.association_finish_creditcard_message))
                    btn_home.setText(resources.getString(R.string.association_finish_boleto_button))
                    AnaliticsUtils.trackSignupFunnelBoleto(this)
                    trackPaymentForm = "Boleto"
                    resources.getString(R.string.association_finish_creditcard_toolbar)
                }
                "CREDIT" -> {
                    Picasso.get().load(R.drawable.ic_check).into(img_img)
                    text_name.setText(resources.getString(R.string.association_finish_creditcard_title))
                    text_description.setText(resources.getString(R.string.association_finish_boleto_message))
                    AnaliticsUtils.trackSignupFunnelCreditCard(this)
                    trackPaymentForm = "Cartão"
                    resources.getString(R.string.association_finish_boleto_toolbar)
                }
                "" -> {
                    Picasso.get().load(R.drawable.ic_check).into(img_img)

                    text_name.setText("Tudo certo!")
                    text_description.setText("Cadastramos o seu cartão em sua conta.")
                    btn_home.setText("VOLTAR")
                    "CADASTRAR CARTÃO"
                }
                else -> {
                    // Any other "buy" value gives no title.
                    null
                }
            }

        }

        // So an unknown "buy" without changePlan ends onCreate here with an exception, before the
        // toolbar and button are set up.
        if (toolbarName == null) {
            throw UninitializedPropertyAccessException("lateinit property toolbar_title has not been initialized")
        }
        LayoutUtils.setupToolbar(this, toolbar, toolbarName, true)
        // Set after setupToolbar, so this icon replaces any icon that call applied.
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)

        btn_home.setOnClickListener {
            AnaliticsUtils.trackScreen(this, "Associação - $trackPaymentForm - Home")
            // Extras are read again from the intent at click time, not captured from onCreate.
            val buy = intent.getSerializableExtra("buy") as String
            val changePlan = intent.getSerializableExtra("changePlan") as Boolean
            if (changePlan) {
                goToSettings()
            } else {
                when (buy) {
                    "BANKSLIP" -> {
                        // Shown before any check below; every later path dismisses it or hands it
                        // to the delayed retry or a callback.
                        progressDialog = ProgressDialog.show(this, "", "Carregando", true)

                        val user = SharedPreferencesUtils.getUser(applicationContext)
                        val billingData = SharedPreferencesUtils.getUserBillingData(applicationContext)
                        // Only the first stored billing is used; null billing data or an empty
                        // list gives a null id.
                        val bankslipId = billingData?.billings?.firstOrNull()?.id
                        if (bankslipId == null && !billingRefreshed) {
                            // Billing may not be stored yet: refresh it and take the tap once more
                            // after 3000 ms, which reads the stored billing data again. The main
                            // thread stays free meanwhile to draw the dialog and store the refresh.
                            billingRefreshed = true
                            SharedPreferencesUtils.updateUserBillingData(applicationContext)
                            // The old dialog is dismissed because performClick shows a new one and
                            // overwrites progressDialog. On the retried tap billingRefreshed is
                            // already true, so a still-missing id skips the refresh and reaches
                            // the toast branch.
                            btn_home.postDelayed({ if (!isFinishing) { progressDialog.dismiss(); btn_home.performClick() } }, 3000)
                            return@setOnClickListener
                        }
                        // Cleared so that a later tap after a failed round can refresh the billing
                        // data again.
                        billingRefreshed = false
                        // Example: retried tap, id still null. The flag was true, so control lands
                        // here, and the dialog is dismissed with the toast.
                        if (user == null || bankslipId == null || loadingBoleto) {
                            progressDialog.dismiss()
                            loadingBoleto = false
                            Toast.makeText(
                                this@AssociationFinishActivity,
                                "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos.",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // Set before the request so a tap during it takes the toast branch
                            // above.
                            loadingBoleto = true
                            val logging = HttpLoggingInterceptor()
                            // set your desired log level
                            logging.level = HttpLoggingInterceptor.Level.BASIC
                            val httpClient = OkHttpClient.Builder()

                            httpClient.addInterceptor(logging)

                            // A new logging client and Retrofit instance are built on every tap,
                            // with the same setup as in loadBankslip.
                            val retrofit = Retrofit.Builder()
                                .baseUrl("https://backend.example")
                                .client(httpClient.build())
                                .addConverterFactory(GsonConverterFactory.create())
                                .build()

                            val service = retrofit.create(GolmobService::class.java)
                            // The member id and the billing id are sent as strings.
                            service.checkout(
                                user.memberId.toString(),
                                bankslipId.toString()
                            )
                                .enqueue(object : Callback<ApiReturn<CheckoutRes>> {
                                    override fun onResponse(
                                        call: Call<ApiReturn<CheckoutRes>>,
                                        response: Response<ApiReturn<CheckoutRes>>
                                    ) {
                                        if (response.isSuccessful) {
                                            try {
                                                val gatewayResponse = response.body()
                                                // With no URL in the body, loadBankslip is called.
                                                // The dialog stays open and loadingBoleto stays
                                                // true, because the download callbacks clear both.
                                                gatewayResponse?.data?.gatewayAuthUrl?.let { url ->
                                                    progressDialog.dismiss()

                                                    val intent = Intent(Intent.ACTION_VIEW)
                                                    intent.data = Uri.parse(url)
                                                    loadingBoleto = false
                                                    val chooser =
                                                        Intent.createChooser(
                                                            intent,
                                                            "Escolha como deseja visualizar o boleto"
                                                        )
                                                    // Needed because the chooser is started from the
                                                    // application context, not from the activity.
                                                    chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                                    applicationContext.startActivity(chooser)
                                                } ?: loadBankslip(bankslipId)
                                            } catch (e: Exception) {
                                                // Catches anything thrown while reading the body,
                                                // opening the URL or calling loadBankslip, and
                                                // resets the same state as the other failure paths.
                                                progressDialog.dismiss()
                                                loadingBoleto = false
                                                Toast.makeText(
                                                    this@AssociationFinishActivity,
                                                    "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos.",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }

                                        } else {
                                            progressDialog.dismiss()
                                            loadingBoleto = false
                                            Toast.makeText(
                                                this@AssociationFinishActivity,
                                                "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos.",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }

                                    // Called on a transport error or an unusable response, not for
                                    // HTTP error codes, which reach the else branch above.
                                    override fun onFailure(
                                        call: Call<ApiReturn<CheckoutRes>>,
                                        t: Throwable
                                    ) {
                                        progressDialog.dismiss()
                                        loadingBoleto = false
                                        Toast.makeText(
                                            this@AssociationFinishActivity,
                                            "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos.",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                        }
                    }
                    "" -> {
                        // Empty "buy" (card registration) returns to the wallet; "CREDIT" and
                        // other values go home.
                        goToWallet()
                    }

                    else -> {
                        goHome()
                    }
                }
            }
        }


    }

    /**
     * Second attempt for a bank slip, on the download endpoint, for the member stored in
     * preferences. It runs only when a user is stored. Unlike checkout, a response without a URL
     * ends in the toast, with no further fallback.
     */
    fun loadBankslip(bankslipId: Long) {
        val user = SharedPreferencesUtils.getUser(applicationContext)
        if (user != null) {
            val logging = HttpLoggingInterceptor()
            // set your desired log level
            logging.level = HttpLoggingInterceptor.Level.BASIC
            val httpClient = OkHttpClient.Builder()

            httpClient.addInterceptor(logging)

            val retrofit = Retrofit.Builder()
                .baseUrl("https://backend.example")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val service = retrofit.create(GolmobService::class.java)
            service.downloadBankslip(user.memberId.toString(), bankslipId.toString())
                .enqueue(object : Callback<ApiReturn<CheckoutRes>> {
                    override fun onResponse(
                        call: Call<ApiReturn<CheckoutRes>>,
                        response: Response<ApiReturn<CheckoutRes>>
                    ) {
                        // Any non-2xx status goes to the else branch, which clears the dialog and
                        // the loading flag.
                        if (response.isSuccessful) {
                            try {
                                val gatewayResponse = response.body()
                                gatewayResponse?.data?.gatewayAuthUrl?.let { url ->
                                    progressDialog.dismiss()

                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse(url)
                                    loadingBoleto = false
                                    val chooser =
                                        Intent.createChooser(intent, "Escolha como deseja visualizar o boleto")
                                    chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    applicationContext.startActivity(chooser)
                                } ?: run {
                                    progressDialog.dismiss()
                                    loadingBoleto = false
                                    Toast.makeText(
                                        this@AssociationFinishActivity,
                                        "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } catch (e: Exception) {
                                progressDialog.dismiss()
                                loadingBoleto = false
                                Toast.makeText(
                                    this@AssociationFinishActivity,
                                    "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        } else {
                            progressDialog.dismiss()
                            loadingBoleto = false
                            Toast.makeText(
                                this@AssociationFinishActivity,
                                "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onFailure(call: Call<ApiReturn<CheckoutRes>>, t: Throwable) {
                        progressDialog.dismiss()
                        loadingBoleto = false
                        Toast.makeText(
                            this@AssociationFinishActivity,
                            "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
        }
    }

    /**
     * Runs on every resume, including after coming back from the chooser, so the success action
     * can be tracked more than once.
     */
    override fun onResume() {
        super.onResume()

        AnaliticsUtils.trackAction(this, "Associação - Sucesso $trackPaymentForm")
    }

    /**
     * super is not called, so the activity is not simply finished. It always navigates: settings
     * for changePlan, the wallet for the empty case, otherwise home.
     */
    override fun onBackPressed() {
        AnaliticsUtils.trackAction(this, "Associação - $trackPaymentForm - Voltar")
        val changePlan = intent.getSerializableExtra("changePlan") as Boolean
        if (changePlan) {
            goToSettings()
        } else {
            when (trackPaymentForm) {
                "" -> {
                    goToWallet()
                }
                else -> {
                    goHome()
                }
            }
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK clears the whole task, leaving the new MainActivity as its only
     * activity, so back cannot return here.
     */
    fun goHome() {
        startActivity(
            intentFor<MainActivity>()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task, finishing the
     * activities above it, and delivers the intent without creating a new instance; if none
     * exists, one is started.
     */
    fun goToSettings() {
        startActivity(
            intentFor<MainActivity>()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        )
    }

    /**
     * Same flags as goToSettings, but aimed at WalletActivity, so an existing wallet screen is
     * reused and the activities above it, this one included, are finished.
     */
    fun goToWallet() {
        startActivity(
            intentFor<WalletActivity>()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        )
    }
}
