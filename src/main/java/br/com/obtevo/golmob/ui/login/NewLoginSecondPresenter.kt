/*
 * Posts the login and password to the backend with Retrofit and reports the outcome to the view. A
 * response with a body stores the optional token, the credentials and an update flag. After a
 * delay, it registers the push ID and passes the returned user to the view. Without a body, it
 * reads the error body's first message. Any exception or network failure becomes a message for the
 * view. A new HTTP client and Retrofit instance are built on every login call.
 */
package br.com.obtevo.golmob.ui.login

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.LoginRes
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.utils.PushUtils

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NewLoginSecondPresenter(val mView: NewLoginSecondContract.View, val context: Context) : NewLoginSecondContract.Presenter {

    /**
     * Base URL for the Retrofit instance that login builds.
     */
    private val url = "https://backend.example"

    override fun login(username: String, password: String) {
        // BASIC logs only the request and response lines, not headers or bodies.
        val logging = HttpLoggingInterceptor()
        // set your desired log level
        logging.level = HttpLoggingInterceptor.Level.BASIC
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(logging)
        var retrofit = Retrofit.Builder()
            .baseUrl(url)
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create()).build()

        // The request body is a map with the keys "login" and "password".
        retrofit.create(GolmobService::class.java)
            .login(mapOf("login" to username, "password" to password))
            .enqueue(object : Callback<ApiReturn<LoginRes>> {
                override fun onResponse(call: Call<ApiReturn<LoginRes>>?, res: Response<ApiReturn<LoginRes>>?) {
                    try {
                        // Retrofit leaves body null for unsuccessful responses, so that branch
                        // reads errorBody instead.
                        if (res!!.body() != null) {
                            Log.d("ninja", "isSuccessful")
                            try {
                                // The token is optional: it is stored only when present, while the
                                // credentials and update flag are saved either way.
                                if (res.body()!!.token != null) {
                                    val token = res.body()!!.token!!
                                    SharedPreferencesUtils.putToken(context, token)
                                }
                                SharedPreferencesUtils.putUserLoginData(context, username, password)
                                SharedPreferencesUtils.updateUserData(context, true)
                                // A null data field throws here, so the default error message is
                                // shown and the delayed userLogged call is never posted.
                                val user = res.body()!!.data!!
                                // The refresh gets 2000 ms to store the member's data, with the main
                                // thread free to take its replies meanwhile.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    PushUtils.setID(context)
                                    mView.userLogged(user)
                                }, 2000L)
                            } catch (e: Exception) {
                                Log.d("ninja", "catch")
                                var defaultMessage = context.resources.getString(R.string.default_req_error)
                                mView.showMessage(defaultMessage)
                            }
                        } else {
                            Log.d("ninja", "isNotSuccessful")
                            try {
                                // Expects an error body like {"messages":[{"responseMessage":"CPF
                                // inválido"}]}, which shows "CPF inválido"; any other shape falls
                                // to the default message.
                                val jObjError = JSONObject(res.errorBody()!!.string())
                                var errMessage = (jObjError.getJSONArray("messages").get(0) as JSONObject)
                                    .getString("responseMessage")
                                mView.showMessage(errMessage)
                            } catch (e: Exception) {
                                var defaultMessage = context.resources.getString(R.string.default_req_error)
                                mView.showMessage(defaultMessage)
                            }
                        }
                    } catch (e: Exception) {
                        mView.showMessage("Falha a se comunicar com servidor")
                    }
                }

                // Reached when the request itself fails, for example with no connection, and shows
                // the same communication message.
                override fun onFailure(call: Call<ApiReturn<LoginRes>>?, t: Throwable?) {
                    Log.d("ninja", "onFailure")
                    mView.showMessage("Falha a se comunicar com servidor")
                }
            })
    }



}
