/*
 * Shows a member's billing history as a list of cards and lets the user open a bill's bank slip in
 * another app. The adapter decides for each position whether a section header appears, then passes
 * the Billing to its PaymentHistoryVH. The holder's bindView fills the title, the amount and
 * due-date text, and an optional clickable detail line, all chosen by the one-letter payment
 * status. Clicking a bank-slip bill calls downloadExistingBankslip or loadBankslip. Each builds a
 * Retrofit client, sends the stored user's member id and the bill id, and opens a chooser for the
 * returned URL or shows a toast. The holder's loadingBoleto flag blocks repeat taps while
 * downloadExistingBankslip's request, and any fallback to loadBankslip, is still running.
 */
package br.com.obtevo.golmob.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.Billing
import br.com.obtevo.golmob.models.golmob.CheckoutRes
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.golmob.ui.settings.WalletActivity
import br.com.obtevo.golmob.utils.CustomDateUtils.Companion.convertDate
import br.com.obtevo.golmob.utils.SharedPreferencesUtils.Companion.getUser
import br.com.obtevo.golmob.utils.SharedPreferencesUtils.Companion.getUserBillingData
import br.com.obtevo.utils.CurrencyUtils.Companion.convertToFormattedString

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The context is handed to every holder on bind, so its click handlers can read preferences, start
 * activities and show toasts with it.
 */
class PaymentHistoryAdapter (val context: Context, val paymentHistoryList: List<Billing>): RecyclerView.Adapter<PaymentHistoryAdapter.PaymentHistoryVH>() {

    /**
     * One card per Billing; headers live inside the cards, so they add no extra rows.
     */
    override fun getItemCount(): Int {
        return paymentHistoryList.size
    }

    override fun onBindViewHolder(holder: PaymentHistoryVH, position: Int) {
        // The header is true at position 0, and after that only where this bill is not "P"/"W" but
        // the previous one is. The short-circuit on position != 0 keeps position-1 from being read
        // at the first row. Example: statuses P, W, A, C give headers at 0 and 2. Statuses A, P
        // give a header only at 0, so a list must put the "P"/"W" bills first to get both
        // sections.
        val header =
            if( (position != 0) && ((paymentHistoryList[position].paymentStatus == "P" || paymentHistoryList[position].paymentStatus == "W") || (paymentHistoryList[position-1].paymentStatus != "P" && paymentHistoryList[position-1].paymentStatus != "W")) )
                false
            else
                true

        // The header flag is worked out here and not in the holder, because it depends on the
        // neighbouring bill, which the holder never sees.
        holder.bindView(context, paymentHistoryList[position], header)
    }

    /**
     * The layout is inflated with attachToRoot false, because RecyclerView attaches the returned
     * view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentHistoryVH {
        return PaymentHistoryVH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_payment_history, parent,
                false
            ))
    }

    /**
     * Finds its views by id on each bind and keeps no references to them, so every bind looks them
     * up again.
     */
    class PaymentHistoryVH (itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set to true when downloadExistingBankslip starts, and cleared by every exit path of that
         * method or of its fallback loadBankslip. It belongs to the holder, not to a bill, so it
         * carries over when the holder is rebound to another bill.
         */
        private var loadingBoleto = false

        /**
         * Each status branch rewrites payment_title, payment_text and payment_detail, so text from
         * the bill a recycled holder showed before does not remain.
         */
        fun bindView(context: Context, payment: Billing, header: Boolean) {

            // Visibility is set in both directions, because a recycled holder may come from a row
            // whose header state differs.
            if(header){
                itemView.findViewById<TextView>(R.id.text_header).visibility = TextView.VISIBLE

                // A header over a "P"/"W" bill heads the upcoming bills; any other heads the past
                // bills, also at position 0 when there are no upcoming ones.
                if(payment.paymentStatus == "P" || payment.paymentStatus == "W")
                    itemView.findViewById<TextView>(R.id.text_header).text = "Faturas a vencer"
                else
                    itemView.findViewById<TextView>(R.id.text_header).text = "Faturas passadas"

            } else
                itemView.findViewById<TextView>(R.id.text_header).visibility = TextView.GONE

            // The status code picks the title prefix, and decides whether the detail line is a
            // clickable link. The amount, due date and server message are shown for every status.
            // A recycled row drops the click of the bill it showed before.
            itemView.findViewById<CardView>(R.id.payment_card).setOnClickListener(null)
            when (payment.paymentStatus) {
                "A" -> {
                    // A paid bill has an empty detail line and gets no click handler.
                    itemView.findViewById<TextView>(R.id.payment_title).text =
                            "PAGO - ${payment.id}"
                    itemView.findViewById<TextView>(R.id.payment_text).text =
                            "Valor: R$ ${convertToFormattedString(payment.amount.toString())}" +
                                    "\nVencimento: ${convertDate(payment.dueDate)}\n" +
                                    payment.message
                    // An empty string rather than GONE keeps the detail view in the layout with
                    // nothing shown.
                    itemView.findViewById<TextView>(R.id.payment_detail).text =
                            ""
                }

                "B" -> {
                    // This branch has the same layout as "A", with only a different title prefix.
                    itemView.findViewById<TextView>(R.id.payment_title).text =
                            "BONIFICADO - ${payment.id}"
                    itemView.findViewById<TextView>(R.id.payment_text).text =
                        "Valor: R$ ${convertToFormattedString(payment.amount.toString())}" +
                                "\nVencimento: ${convertDate(payment.dueDate)}\n" +
                                payment.message
                    itemView.findViewById<TextView>(R.id.payment_detail).text =
                        ""
                }

                "C" -> {
                    itemView.findViewById<TextView>(R.id.payment_title).text =
                            "CANCELADO - ${payment.id}"
                    itemView.findViewById<TextView>(R.id.payment_text).text =
                            "Valor: R$ ${convertToFormattedString(payment.amount.toString())}" +
                                    "\nVencimento: ${convertDate(payment.dueDate)}\n" +
                                    payment.message


                    // Canceled bills paid by bank slip still get a link. It goes straight to
                    // loadBankslip, which asks the downloadBankslip endpoint for the slip.
                    if(payment.paymentMethod == "BANKSLIP") {
                        itemView.findViewById<TextView>(R.id.payment_detail).text =
                        "Visualizar boleto"
                        // OR-ing in UNDERLINE_TEXT_FLAG keeps whatever paint flags the view
                        // already has.
                        itemView.findViewById<TextView>(R.id.payment_detail).paintFlags = itemView.findViewById<TextView>(R.id.payment_detail).paintFlags or Paint.UNDERLINE_TEXT_FLAG

                        // The lambda captures payment.id from this bind. Clearing the listener
                        // before the when replaces it on the next bind.
                        itemView.findViewById<CardView>(R.id.payment_card).setOnClickListener { loadBankslip(context, payment.id) }
                    } else
                        itemView.findViewById<TextView>(R.id.payment_detail).text =
                            ""
                }

                "E" -> {
                    itemView.findViewById<TextView>(R.id.payment_title).text =
                            "ERRO - ${payment.id}"
                    itemView.findViewById<TextView>(R.id.payment_text).text =
                            "Valor: R$ ${convertToFormattedString(payment.amount.toString())}" +
                                    "\nVencimento: ${convertDate(payment.dueDate)}\n" +
                                    payment.message
                    itemView.findViewById<TextView>(R.id.payment_detail).text =
                            "Clique para mais informações"
                    itemView.findViewById<TextView>(R.id.payment_detail).paintFlags = itemView.findViewById<TextView>(R.id.payment_detail).paintFlags or Paint.UNDERLINE_TEXT_FLAG

                    // Every "E" bill gets this dialog, whatever its payment method, and no
                    // bank-slip request is made.
                    itemView.findViewById<CardView>(R.id.payment_card).setOnClickListener {
                        // Criando o objeto Alerta
                        val builder = AlertDialog.Builder(context)
                        // Editando as mensagens do objeto
                        builder.setTitle("Erro no pagamento")
                        builder.setMessage("O erro indicado pelo sistema pode estar relacionado a: \n\nCartão de crédito vencido\nFalta de crédito\nErro na bandeira do cartão")
                        builder.setPositiveButton("OK") { _, _ -> }
                        // The neutral button opens WalletActivity through Anko's startActivity on
                        // the context passed to bindView. The positive button only closes the
                        // dialog.
                        builder.setNeutralButton("Alterar Cartão") {_, _ -> context.startActivity<WalletActivity>()}

                        // Exibindo o alerta
                        builder.show()
                    }
                }

                "M" -> {
                    // Same title as "A", with an extra "Pago na sede" line placed before the
                    // server message.
                    itemView.findViewById<TextView>(R.id.payment_title).text =
                            "PAGO - ${payment.id}"
                    itemView.findViewById<TextView>(R.id.payment_text).text =
                        "Valor: R$ ${convertToFormattedString(payment.amount.toString())}" +
                        "\nVencimento: ${convertDate(payment.dueDate)}\n" +
                        "Pago na sede\n" +
                        payment.message
                    itemView.findViewById<TextView>(R.id.payment_detail).text =
                        ""
                }

                "N" -> {
                    // Like "C": a bank-slip bill gets a link to loadBankslip, any other gets an
                    // empty detail line.
                    itemView.findViewById<TextView>(R.id.payment_title).text =
                        "NEGADO - ${payment.id}"
                    itemView.findViewById<TextView>(R.id.payment_text).text =
                        "Valor: R$ ${convertToFormattedString(payment.amount.toString())}" +
                                "\nVencimento: ${convertDate(payment.dueDate)}\n" +
                                payment.message

                    if(payment.paymentMethod == "BANKSLIP") {
                        itemView.findViewById<TextView>(R.id.payment_detail).text =
                            "Visualizar boleto"
                        itemView.findViewById<TextView>(R.id.payment_detail).paintFlags = itemView.findViewById<TextView>(R.id.payment_detail).paintFlags or Paint.UNDERLINE_TEXT_FLAG

                        itemView.findViewById<CardView>(R.id.payment_card).setOnClickListener { loadBankslip(context, payment.id) }
                    } else
                        itemView.findViewById<TextView>(R.id.payment_detail).text =
                            ""
                }

                "P" -> {
                    // Upcoming bills show only the id as title, with no status prefix.
                    itemView.findViewById<TextView>(R.id.payment_title).text =
                            "${payment.id}"
                    itemView.findViewById<TextView>(R.id.payment_text).text =
                            "Valor: R$ ${convertToFormattedString(payment.amount.toString())}" +
                                    "\nVencimento: ${convertDate(payment.dueDate)}\n" +
                                    payment.message

                    if(payment.paymentMethod == "BANKSLIP") {
                        itemView.findViewById<TextView>(R.id.payment_detail).text =
                            "Visualizar boleto"
                        itemView.findViewById<TextView>(R.id.payment_detail).paintFlags = itemView.findViewById<TextView>(R.id.payment_detail).paintFlags or Paint.UNDERLINE_TEXT_FLAG

                        // Only "P" uses downloadExistingBankslip. It asks checkout first and falls
                        // back to loadBankslip when no URL comes back.
                        itemView.findViewById<CardView>(R.id.payment_card).setOnClickListener { downloadExistingBankslip(context, payment.id) }
                    } else
                        itemView.findViewById<TextView>(R.id.payment_detail).text =
                            ""
                }

                "W" -> {
                    // "W" bills count as upcoming in the header rule, like "P", but their slip
                    // link calls loadBankslip directly.
                    itemView.findViewById<TextView>(R.id.payment_title).text = "${payment.id}"
                    itemView.findViewById<TextView>(R.id.payment_text).text =
                            "Valor: R$ ${convertToFormattedString(payment.amount.toString())}" +
                                    "\nVencimento: ${convertDate(payment.dueDate)}\n" +
                                    payment.message

                    if(payment.paymentMethod == "BANKSLIP") {
                        itemView.findViewById<TextView>(R.id.payment_detail).text =
                            "Visualizar boleto"
                        itemView.findViewById<TextView>(R.id.payment_detail).paintFlags = itemView.findViewById<TextView>(R.id.payment_detail).paintFlags or Paint.UNDERLINE_TEXT_FLAG

                        itemView.findViewById<CardView>(R.id.payment_card).setOnClickListener { loadBankslip(context, payment.id) }
                    } else {
                        itemView.findViewById<TextView>(R.id.payment_detail).text =
                            "Clique aqui para gerar o seu boleto"
                        itemView.findViewById<TextView>(R.id.payment_detail).text =
                            ""
                    }
                }

                else -> {
                    // Any status not listed above, including null, ends here. It gets an
                    // "Identificação:" title and a slip link when paid by bank slip.
                    itemView.findViewById<TextView>(R.id.payment_title).text = "Identificação: ${payment.id}"
                    itemView.findViewById<TextView>(R.id.payment_text).text =
                            "Valor: R$ ${convertToFormattedString(payment.amount.toString())}" +
                                    "\nVencimento: ${convertDate(payment.dueDate)}\n" +
                                    payment.message

                    if(payment.paymentMethod == "BANKSLIP") {
                        itemView.findViewById<TextView>(R.id.payment_detail).text =
                            "Visualizar boleto"
                        itemView.findViewById<TextView>(R.id.payment_detail).paintFlags = itemView.findViewById<TextView>(R.id.payment_detail).paintFlags or Paint.UNDERLINE_TEXT_FLAG

                        itemView.findViewById<CardView>(R.id.payment_card).setOnClickListener { loadBankslip(context, payment.id) }
                    } else
                        itemView.findViewById<TextView>(R.id.payment_detail).text =
                            ""
                }
            }
        }

        /**
         * Requests the bill through the checkout endpoint and opens the returned gatewayAuthUrl.
         * When the reply has no URL it hands off to loadBankslip. Every other outcome clears
         * loadingBoleto and shows the same toast.
         */
        fun downloadExistingBankslip(context: Context, billingId: Long) {
            // Returns at once with no feedback while an earlier request from this holder is still
            // pending.
            if(loadingBoleto) return
            loadingBoleto = true

            // The user is read from stored preferences on every tap rather than kept in the
            // holder.
            val user = getUser(context)
            val userBillingData = getUserBillingData(context)

            // With no stored user no request is sent. The flag is cleared and the toast shown, as
            // on a failed request.
            if(user != null) {

                // A new logging interceptor, OkHttp client and Retrofit instance are built on
                // every call. Level BODY logs full request and response bodies.
                val logging = HttpLoggingInterceptor()
                logging.level = HttpLoggingInterceptor.Level.BODY
                val httpClient = OkHttpClient.Builder()
                httpClient.addInterceptor(logging)

                val retrofit = Retrofit.Builder()
                    .baseUrl("https://api.example")
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

                val golmobService = retrofit.create(GolmobService::class.java)

                // The member id and bill id go to the service as decimal strings.
                var call: retrofit2.Call<ApiReturn<CheckoutRes>> =
                    golmobService.checkout(user.memberId.toString(), billingId.toString())

                // enqueue runs the request off the calling thread. Retrofit on Android delivers
                // these callbacks on the main thread, which toast and startActivity rely on.
                call.enqueue(object : Callback<ApiReturn<CheckoutRes>> {

                    override fun onResponse(
                        call: retrofit2.Call<ApiReturn<CheckoutRes>>?,
                        res: Response<ApiReturn<CheckoutRes>>?
                    ) {
                        // A null response ends in a thrown exception here, outside the try block
                        // below.
                        if (res == null) throw NullPointerException()

                        if (res.isSuccessful) {
                            try {
                                val ar = res.body()
                                // The safe calls give null if the body, its data or gatewayAuthUrl
                                // is missing, and that null takes the loadBankslip branch rather
                                // than the error toast.
                                val urlBoleto = ar?.data?.gatewayAuthUrl

                                if(urlBoleto != null) {

                                    // The flag is cleared before launching, so if the chooser
                                    // returns to this screen, taps work again.
                                    loadingBoleto = false

                                    val browserIntent =
                                        Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlBoleto))
                                    val i = Intent.createChooser(
                                        browserIntent,
                                        "Escolha como deseja visualizar o boleto"
                                    )
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the
                                    // context passed in is not an Activity.
                                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    context.startActivity(i)
                                } else {
                                    // loadingBoleto stays true here on purpose. loadBankslip's
                                    // callbacks clear it, so taps stay blocked until that second
                                    // request ends.
                                    loadBankslip(context, billingId)
                                }

                            } catch (e: Exception) {
                                // Catches any exception thrown in the success branch above,
                                // including from startActivity, and reports it like any other
                                // failure.
                                loadingBoleto = false
                                context.toast(
                                    "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos."
                                )
                            }

                        } else {
                            // A non-2xx HTTP status ends the same way as a network failure.
                            loadingBoleto = false
                            context.toast(
                                "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos."
                            )
                        }
                    }

                    // Called for connection errors and for bodies Gson cannot convert into
                    // ApiReturn<CheckoutRes>.
                    override fun onFailure(call: retrofit2.Call<ApiReturn<CheckoutRes>>?, t: Throwable?) {
                        loadingBoleto = false
                        context.toast("Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos.")
                    }
                })
            } else {
                loadingBoleto = false
                context.toast(
                    "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos."
                )
            }
        }

        /**
         * Requests the slip from the downloadBankslip endpoint and opens its gatewayAuthUrl. It
         * does not check loadingBoleto on entry, so each tap starts a new request. It does clear
         * the flag on every callback path, which is what ends a fallback started by
         * downloadExistingBankslip.
         */
        fun loadBankslip(context: Context, billingId: Long) {
            val user = getUser(context)

            // With no stored user, nothing happens: no request, no toast, and loadingBoleto keeps
            // its value.
            if(user != null) {

                // It builds the same client setup as downloadExistingBankslip; only the service
                // method differs.
                val logging = HttpLoggingInterceptor()
                logging.level = HttpLoggingInterceptor.Level.BODY
                val httpClient = OkHttpClient.Builder()
                httpClient.addInterceptor(logging)

                val retrofit = Retrofit.Builder()
                    .baseUrl("https://api.example")
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

                val golmobService = retrofit.create(GolmobService::class.java)

                // Both methods expect the same ApiReturn<CheckoutRes> shape and read
                // gatewayAuthUrl from it.
                var call: retrofit2.Call<ApiReturn<CheckoutRes>> =
                    golmobService.downloadBankslip(user.memberId.toString(), billingId.toString())

                call.enqueue(object : Callback<ApiReturn<CheckoutRes>> {

                    override fun onResponse(
                        call: retrofit2.Call<ApiReturn<CheckoutRes>>?,
                        res: Response<ApiReturn<CheckoutRes>>?
                    ) {
                        // As in downloadExistingBankslip, a null response throws outside the try
                        // block.
                        if (res == null) throw NullPointerException()

                        if (res.isSuccessful) {
                            try {
                                val ar = res.body()
                                val urlBoleto = ar?.data?.gatewayAuthUrl

                                // Unlike downloadExistingBankslip, a missing URL here is final and
                                // ends with the toast, with no further fallback.
                                if(urlBoleto != null) {

                                    val browserIntent =
                                        Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlBoleto))

                                    // The flag is cleared before the chooser starts, as in
                                    // downloadExistingBankslip.
                                    loadingBoleto = false
                                    val i = Intent.createChooser(
                                        browserIntent,
                                        "Escolha como deseja visualizar o boleto"
                                    )
                                    // NEW_TASK is needed for the same reason as in
                                    // downloadExistingBankslip: the context may not be an
                                    // Activity.
                                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    context.startActivity(i)
                                } else {
                                    loadingBoleto = false
                                    context.toast(
                                        "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos."
                                    )
                                }

                            } catch (e: Exception) {
                                // Any exception from reading the body or starting the chooser
                                // lands here and shows the toast.
                                loadingBoleto = false
                                context.toast(
                                    "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos."
                                )
                            }

                        } else {
                            // A non-2xx HTTP status shows the same toast as a missing URL.
                            loadingBoleto = false
                            context.toast(
                                "Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos."
                            )
                        }
                    }

                    // Transport and conversion errors clear the flag too, so a fallback chain
                    // started by a "P" bill always ends with taps enabled again.
                    override fun onFailure(call: retrofit2.Call<ApiReturn<CheckoutRes>>?, t: Throwable?) {
                        loadingBoleto = false
                        context.toast("Seu boleto ainda não foi gerado. Você pode acessá-lo pelo histórico de pagamentos.")
                    }
                })
            }
        }
    }
}
