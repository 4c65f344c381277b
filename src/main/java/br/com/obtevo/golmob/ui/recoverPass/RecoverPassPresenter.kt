/*
 * Sends the password recovery request for an email asynchronously and turns the reply into one of
 * the view's two callbacks. A successful body leads to passRecovered. A body with success false, a
 * missing body, a thrown exception or a network failure each lead to showMessage, with the email
 * as the dialog title.
 */
package br.com.obtevo.golmob.ui.recoverPass

import android.content.Context

import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.RecoverPasswordRes
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.GolmobService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecoverPassPresenter(val mView: RecoverPassContract.View, val context: Context):RecoverPassContract.Presenter {
    private val url = "https://api.example"

    override fun recoverPass(email: String) {
        // A new client is built from ApiBuilder on every request.
        val client = ApiBuilder.retrofitBuilder(url).create(GolmobService::class.java)

        client.recoverPass(mapOf("login" to email)).enqueue(object: Callback<ApiReturn<RecoverPasswordRes>> {
            override fun onResponse(call: Call<ApiReturn<RecoverPasswordRes>>?, res: Response<ApiReturn<RecoverPasswordRes>>?) {
                try {
                    val apiReturn = res?.body()
                    if (apiReturn != null) {
                        if (apiReturn.success) {
                            mView.passRecovered()
                        } else {
                            // Only the first server message is shown; an empty list makes first()
                            // throw, which lands in the catch below.
                            mView.showMessage(email, apiReturn.messages.first().responseMessage)
                        }
                    } else {
                        mView.showMessage(email, "Erro: " + res?.message())
                    }
                } catch (e: Exception) {
                    mView.showMessage(email, "Erro: " + e.localizedMessage)
                }
            }

            override fun onFailure(call: Call<ApiReturn<RecoverPasswordRes>>, error: Throwable) {
                mView.showMessage(email, "Falha a se comunicar com servidor")
            }
        })
    }

}
