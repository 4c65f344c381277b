/*
 * Sends login credentials to the API through a Retrofit client built on every call with basic HTTP
 * logging, then reports back to the view. On success it stores the token, when one is present, and
 * the user in shared preferences before calling userLogged. Every error path ends in a single
 * showMessage call. HTTP errors are parsed for a server-supplied message, and a default string is
 * the fallback.
 */
package br.com.obtevo.golmob.ui.login

import android.content.Context
import android.util.Log

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.LoginRes
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LoginPresenter(val mView: LoginContract.View, val context: Context) : LoginContract.Presenter {

    private val url = "https://api.example"

    override fun login(username: String, password: String) {

        val logging = HttpLoggingInterceptor()
        // BASIC logs only the request and response lines, not headers or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC)

        val httpClient = OkHttpClient.Builder()
                .addInterceptor(logging)
                .build()

        val service = Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GolmobService::class.java)

        // The password value arrives already hashed by LoginActivity.
        val params = mapOf("login" to username, "password" to password)
        service.login(params).enqueue(object : Callback<ApiReturn<LoginRes>> {
            override fun onResponse(call: Call<ApiReturn<LoginRes>>?, res: Response<ApiReturn<LoginRes>>) {
                if (res.isSuccessful) {
                    Log.d("ninja", "isSuccessful")
                    try {
                        Log.d("ninja", "try")
                        // A null body or null data throws and is caught below, so the view gets
                        // the default error instead of userLogged. The token is optional and is
                        // stored only when present.
                        val data = res.body()!!.data
                        if (res.body()!!.token != null) {
                            SharedPreferencesUtils.putToken(context, res.body()!!.token!!)
                        }
                        SharedPreferencesUtils.putUser(context, data!!)
                        mView.userLogged(data)
                    } catch (e: Exception) {
                        Log.d("ninja", "catch")
                        mView.showMessage(context.resources.getString(R.string.default_req_error))
                    }
                } else {
                    Log.d("ninja", "isNotSuccessful")
                    try {
                        // Error bodies are expected as JSON with a "messages" array, and the first
                        // element's "responseMessage" is shown. Any other shape falls back to the
                        // default error string.
                        val jObjError = JSONObject(res.errorBody()!!.string())
                        val responseMessage = jObjError.getJSONArray("messages")
                                .get(0) as JSONObject
                        mView.showMessage(responseMessage.getString("responseMessage"))

                    } catch (e: Exception) {
                        mView.showMessage(context.resources.getString(R.string.default_req_error))
                    }
                }
            }

            override fun onFailure(call: Call<ApiReturn<LoginRes>>?, t: Throwable?) {
                Log.d("ninja", "onFailure")
                // Network failures show a fixed message rather than the default error resource
                // used on the other error paths.
                mView.showMessage("Falha a se comunicar com servidor")
            }

        })
    }
}
