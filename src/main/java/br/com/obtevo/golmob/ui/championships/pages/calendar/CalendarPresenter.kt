/*
 * Fetches the team's match calendar with Retrofit and reports the outcome to the view. getCalendar
 * reads the API base URL and the team id from string resources, builds the service and enqueues
 * the call. The callback then sends a body to showCalendar, and sends a missing body, a non-2xx
 * status or a failed call to showErrorMessage.
 */
package br.com.obtevo.golmob.ui.championships.pages.calendar

import android.content.Context
import br.com.obtevo.R
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.MatchRes
import br.com.obtevo.golmob.network.QueenmobService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CalendarPresenter(val mView: CalendarContract.View,
                        val context: Context) : CalendarContract.Presenter {

    override fun getCalendar() {
        val BASE_URL = context.resources.getString(R.string.queen_mob_api)
        val TEAM_ID = context.resources.getString(R.string.team_id_queenmob)
        val service = ApiBuilder.retrofitBuilder(BASE_URL).create(QueenmobService::class.java)
        val call = service.getCalendar(TEAM_ID)
        call.enqueue(object : Callback<List<MatchRes>> {
            // Network errors, and errors while building or parsing the response, end up here and
            // show the generic error text.
            override fun onFailure(call: Call<List<MatchRes>>, t: Throwable) {

                mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
            }

            override fun onResponse(call: Call<List<MatchRes>>, response: Response<List<MatchRes>>) {
                // A non-2xx status shows the fixed no-matches text rather than the generic error; a
                // success without a body shows the generic error.
                if (response.isSuccessful) {
                    response.body()?.let { mView.showCalendar(it) } ?: mView.showErrorMessage(context.resources.getString(R.string.default_req_error))

                } else {
                    mView.showErrorMessage("Nenhum jogo disponível. Acesse novamente em breve para visualizar.")
                }
            }

        })
    }
}
