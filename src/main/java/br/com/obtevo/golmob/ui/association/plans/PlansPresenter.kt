/*
 * Loads the team's signup plans from the backend through Retrofit and passes the result to a
 * PlansContract.View. The team id and the generic error text are read from string resources once,
 * at construction. Each getPlans call builds a new service and enqueues the request. A successful
 * response with non-null data goes to showPlans, while a non-success status, null data or a failed
 * call all show the same message.
 */
package br.com.obtevo.golmob.ui.association.plans

import android.content.Context

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.SignupUserPlanData
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.GolmobService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlansPresenter(val view: PlansContract.View, val context: Context) : PlansContract.Presenter {
    private val url = "https://backend.example"
    private val teamId = context.resources.getString(R.string.team_id_release)
    private val message = context.resources.getString(R.string.default_req_error)

    override fun getPlans() {
        val service = ApiBuilder.retrofitBuilder(url).create(GolmobService::class.java)

        service.getPlans(teamId).enqueue(object : Callback<ApiReturn<List<SignupUserPlanData>>> {

            override fun onResponse(call: Call<ApiReturn<List<SignupUserPlanData>>>?, res: Response<ApiReturn<List<SignupUserPlanData>>>?) {
                // Non-2xx responses fall to the else branch with the default error text.
                if (res!!.isSuccessful) {
                    val plans: List<SignupUserPlanData>? = res.body()!!.data
                    if (plans != null)
                        view.showPlans(plans)
                    else
                        view.showMessage(message)
                } else
                    view.showMessage(message)
            }

            override fun onFailure(call: Call<ApiReturn<List<SignupUserPlanData>>>?, t: Throwable?) {
                // Network or conversion failures give the same message as an error status.
                view.showMessage(message)
            }
        })
    }
}
