/*
 * Fetches the notification history through QueenmobService and reports the outcome to the View.
 * The API base URL and team id are read from string resources when the presenter is built.
 */
package br.com.obtevo.golmob.ui.notifications

import android.content.Context

import br.com.obtevo.R
import br.com.obtevo.golmob.network.PushRes
import br.com.obtevo.golmob.network.QueenmobService

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Controla as requisições de Notificações feitas pela View
 */
class NotificationPresenter(val mView: NotificationContract.View,
                            val context: Context
) : NotificationContract.Presenter {
    /**
     * Both values are resolved at construction, so the context must already have its resources
     * available.
     */
    val url: String = context.resources.getString(R.string.queen_mob_api)
    val team : String = context.resources.getString(R.string.team_id_queenmob)

    override fun getPushs() {
        // A new Retrofit client is built on every call, using Moshi to turn the JSON body into a
        // List<PushRes>.
        val retrofit = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()

        val requests = retrofit.create(QueenmobService::class.java)
        requests.getPushs("1",team).enqueue(object : Callback<List<PushRes>> {
            // Network or conversion failures show the generic request error instead of the
            // exception text.
            override fun onFailure(call: Call<List<PushRes>>?, t: Throwable?) {
                val str = context.resources.getString(R.string.default_req_error)
                mView.showMessage(str)
            }

            // Retrofit delivers these callbacks on the Android main thread, so the View methods
            // may update widgets directly.
            override fun onResponse(call: Call<List<PushRes>>?, response: Response<List<PushRes>>?) {
                if (response!!.isSuccessful) {
                    val pushList = response.body()!!
                    // An empty list is reported as a message rather than shown as an empty
                    // RecyclerView.
                    if (pushList.isNotEmpty()) {
                        mView.showPushs(pushList)
                    } else
                        mView.showMessage("NÃO EXISTEM NOTIFICAÇÕES NO HISTÓRICO!")
                } else {
                    // The error body must be JSON like {"messages":[{"responseMessage":"X"}]},
                    // which shows "X". A missing body, invalid JSON, missing key or empty array
                    // all fall back to the generic error.
                    try {
                        val string = response.errorBody()!!.string()
                        val jObjError = JSONObject(string)
                        mView.showMessage((jObjError.getJSONArray("messages").get(0) as JSONObject).getString("responseMessage"))
                    } catch (e: Exception) {
                        mView.showMessage(context.resources.getString(R.string.default_req_error))
                    }
                }
            }
        })
    }

}
