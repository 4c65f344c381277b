/*
 * Fetches a championship table by id through Retrofit and reports the outcome to its view.
 * showTable receives the body only when the response succeeded and holds a non-empty grupos list.
 * Every other case, including a failed request, shows the default request error string.
 */
package br.com.obtevo.golmob.ui.championships.table

import android.content.Context

import br.com.obtevo.R
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.QueenmobService
import br.com.obtevo.golmob.network.TableRes

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class TablePresenter(val mView: TableContract.View,
                     val context: Context) :
        TableContract.Presenter {

    override fun getTable(id: String) {

        // A new Retrofit instance and service are built on every getTable call.
        val retrofit: Retrofit = ApiBuilder.retrofitBuilder("http://api.tables.example/admin/api/")
        val queenmobService: QueenmobService = retrofit.create(QueenmobService::class.java)
        // enqueue sends the request without blocking, and the result arrives in one of the two
        // callbacks below.
        queenmobService.getTable(id).enqueue(object : Callback<TableRes> {

            override fun onResponse(call: Call<TableRes>?, response: Response<TableRes>?) {
                if (response!!.isSuccessful) {
                    // An empty grupos list counts as an error because showTable reads grupos[0].
                    if (response.body() == null || response.body()!!.grupos == null || response.body()!!.grupos.isEmpty()) {
                        mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
                    } else {
                        mView.showTable(response.body()!!)
                    }

                } else {
                    mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
                }
            }

            // Network errors and failures to convert the body end here, with the same message as
            // an unsuccessful HTTP status.
            override fun onFailure(call: Call<TableRes>?, t: Throwable?) {
                mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
            }

        })
    }
}
