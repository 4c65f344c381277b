/*
 * Registers a new credit card with the backend, using the bearer token read once at construction.
 * A 2xx response whose body reports success first triggers a refresh of the stored user data and
 * then tells the view it succeeded. Otherwise the view receives a server-supplied message when one
 * can be extracted, or the default request error.
 */
package br.com.obtevo.golmob.ui.settings.changepayment

import android.content.Context

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.AIXCard
import br.com.obtevo.golmob.models.golmob.AIXCardRes
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePaymentCardPresenter(val mView: ChangePaymentCardContract.View, val context: Context)
    : ChangePaymentCardContract.Presenter
{

    private val url = "https://backend.example"
    private val token = SharedPreferencesUtils.getToken(context)
    private val message = context.resources.getString(R.string.default_req_error)

    override fun changeCreditCardPayment(memberID: String, plan: String, paymentForm: String, cardInfo: AIXCard) {
        val service = ApiBuilder
                .retrofitBuilder(url)
                .create(GolmobService::class.java)
    }

    override fun addCreditCard(userID: String, cardInfo: AIXCard) {
        ApiBuilder.retrofitBuilder(url)
            .create(GolmobService::class.java).addCreditCard(cardInfo, "Bearer $token")
            .enqueue(object : Callback<ApiReturn<AIXCardRes>> {
                override fun onResponse(call: Call<ApiReturn<AIXCardRes>>?,
                                        res: Response<ApiReturn<AIXCardRes>>?) {
                    // There are two failure paths. A 2xx response with `success` false carries its
                    // messages in the parsed body. A non-2xx response only has a raw error body,
                    // which is parsed by hand below.
                    if(res!!.isSuccessful) {
                        if(res.body()!!.success) {
                            // Runs before `showSuccess`, so the view is notified only after the
                            // refresh has been requested.
                            SharedPreferencesUtils.updateUserData(context)
                            mView.showSuccess()
                        } else mView.showErrorMessage(res.body()!!.messages.first().responseMessage)
                    } else {
                        try {
                            // The error body is expected to look like
                            // `{"messages":[{"responseMessage":"..."}]}`. A null body, invalid
                            // JSON, an empty array or a missing key all throw and fall through to
                            // the default message.
                            val jObjError = JSONObject(res.errorBody()!!.string())
                            val message = (jObjError.getJSONArray("messages").get(0) as JSONObject)
                                    .getString("responseMessage");
                            mView.showErrorMessage(message)
                        } catch (e: Exception) {
                            mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
                        }
                    }
                }

                override fun onFailure(call: Call<ApiReturn<AIXCardRes>>?, t: Throwable?) {
                    mView.showErrorMessage("Falha a se comunicar com servidor")
                }
            })
    }
}
