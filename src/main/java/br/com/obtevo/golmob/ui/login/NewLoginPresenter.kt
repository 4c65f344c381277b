/*
 * Looks up a CPF on the backend through a GolmobService client built for each call. It reports the
 * outcome to the view either as a found user with an email or as a message. The request runs
 * asynchronously, so every branch ends by calling back into the view.
 */
package br.com.obtevo.golmob.ui.login

import android.content.Context
import android.util.Log
import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.PreLoginData
import br.com.obtevo.golmob.network.GolmobService
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NewLoginPresenter(val mView: NewLoginContract.View, val context: Context) : NewLoginContract.Presenter {

    private val url = "https://api-backend.example"

    override fun loginUserCPF(cpf: String) {

        val logging = HttpLoggingInterceptor()
        // Level NONE means the interceptor is attached but logs no request or response data.
        logging.level = HttpLoggingInterceptor.Level.NONE
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(logging)

        // The team identifier comes from string resources and is sent with every CPF lookup.
        val teamID = context.resources.getString(R.string.team_id_release)


        // The client is built fresh for every call, so nothing is shared between requests.
        val builder = Retrofit.Builder().baseUrl(url)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())

        val retrofit = builder.build()
        val service = retrofit.create(GolmobService::class.java)
        val call = service.getCPFStatus(teamID, cpf)

        call.enqueue(object : Callback<ApiReturn<PreLoginData>> {
            override fun onResponse(call: Call<ApiReturn<PreLoginData>>, response: Response<ApiReturn<PreLoginData>>) {
                if (response.isSuccessful) {
                    Log.d("ninja", "isSuccessful")
                    try {
                        // A missing body or missing data throws here, and the catch turns that
                        // into the default request error.
                        val data = response.body()?.data?: throw NullPointerException()
                        // A successful reply without an email is treated as an unknown CPF, and
                        // the message echoes the CPF.
                        if(data.email == null){
                            val message = "Não encontramos o cpf informado em nossa base de dados (" + cpf + ")."
                            mView.showMessage(message)
                        }else{
                            mView.userFoundNeedPassword(cpf, data.email)
                        }

                    } catch (e: Exception) {
                        Log.d("ninja", "catch")
                        mView.showMessage(context.resources.getString(R.string.default_req_error))
                    }
                } else {
                    Log.d("ninja", "isNotSuccessful")
                    try {
                        // A body such as {"messages":[{"responseMessage":"CPF inválido"}]} yields
                        // "CPF inválido". A missing body, bad JSON or an empty array falls back to
                        // the default error.
                        val jsonString = response.errorBody()?.string() ?: throw NullPointerException()
                        val jObjError = JSONObject(jsonString)
                        val message = (jObjError.getJSONArray("messages").get(0) as JSONObject).getString("responseMessage")
                        mView.showMessage(message)
                    }catch (e: Exception){
                        mView.showMessage(context.resources.getString(R.string.default_req_error))
                    }
                }
            }

            override fun onFailure(call: Call<ApiReturn<PreLoginData>>, t: Throwable) {
                Log.d("ninja", "onFailure")
                // Network or conversion failures end here, and the view dismisses its progress
                // dialog inside showMessage.
                mView.showMessage("Falha a se comunicar com servidor")
            }
        })

    }
}
