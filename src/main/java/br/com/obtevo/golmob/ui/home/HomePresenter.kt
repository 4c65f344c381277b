/*
 * Loads home screen data through Retrofit and passes each result to the view from the request
 * callbacks. News comes from one API and is also saved to shared preferences, while match data
 * comes from a fixtures API. getNextGame falls back to getLastGame when the next-match request
 * fails or returns nothing, so the match area ends in showNextGame, showLastGame or
 * showErrorMessageNextGame. ApiBuilder.retrofitBuilder is called again on each request, and the
 * methods share no state between calls.
 */
package br.com.obtevo.golmob.ui.home

import android.content.Context

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.AIXNews
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.golmob.network.MatchRes
import br.com.obtevo.golmob.network.QueenmobService
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomePresenter(val mView: HomeContract.View, val context: Context) : HomeContract.Presenter {

    private val url = "https://api.example"

    override fun getNews() {
        val teamID = context.getString(R.string.team_id_release)
        val service = ApiBuilder.retrofitBuilder(url)
                .create(GolmobService::class.java)

        service.getAIXNews(teamID).enqueue(object : Callback<ApiReturn<List<AIXNews>>> {
            override fun onResponse(call: Call<ApiReturn<List<AIXNews>>>?, response:
            Response<ApiReturn<List<AIXNews>>>) {
                if (response.isSuccessful) {
                    try {
                        // Only the first news item is shown, and then the whole list is stored. A
                        // null body, null data or an empty list throws here and lands in the
                        // catch, so nothing is saved in those cases.
                        mView.showNews(response.body()!!.data!!.first())
                        SharedPreferencesUtils.putNews(context, response.body()!!.data!!)
                    } catch (e: Exception) {
                        mView.showErrorMessageNews("Não foi possível carregar as notícias. Por favor, tente novamente mais tarde.")
                    }
                } else {
                    try {
                        // On an HTTP error the error body is parsed as JSON and its "message"
                        // field is shown. A missing, non-JSON or field-less body falls back to the
                        // default error string.
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        val responseMessage = jObjError.getString("message")
                        mView.showErrorMessageNews(responseMessage)

                    } catch (e: Exception) {
                        mView.showErrorMessageNews(context.resources.getString(R.string.default_req_error))
                    }
                }
            }

            override fun onFailure(call: Call<ApiReturn<List<AIXNews>>>?, t: Throwable?) {
                mView.showErrorMessageNews(context.resources.getString(R.string.default_req_error))
            }
        })
    }

    override fun getNextGame() {
        val service = ApiBuilder.retrofitBuilder("http://fixtures.example/api/")
                .create(QueenmobService::class.java)

        val teamID = context.getString(R.string.team_id_queenmob)

        service.getNextMatch(teamID, "1").enqueue(object : Callback<List<MatchRes>> {
            override fun onResponse(call: Call<List<MatchRes>>?, response: Response<List<MatchRes>>) {
                // An unsuccessful status, a null body or an empty list all take the calendar
                // fallback, as does a network failure in onFailure. Only element 0 of a non-empty
                // list is shown.
                if (response.isSuccessful && response.body() != null && !response.body()!!.isEmpty()) {
                    mView.showNextGame(response.body()!![0])
                } else {
                    // No upcoming match available: fall back to the calendar
                    getLastGame()
                }
            }

            override fun onFailure(call: Call<List<MatchRes>>?, t: Throwable?) {
                getLastGame()
            }
        })

    }

    override fun getLastGame() {
        val service = ApiBuilder.retrofitBuilder("http://fixtures.example/api/")
                .create(QueenmobService::class.java)

        val teamID = context.getString(R.string.team_id_queenmob)

        service.getCalendar(teamID).enqueue(object : Callback<List<MatchRes>> {
            override fun onResponse(call: Call<List<MatchRes>>?, response: Response<List<MatchRes>>) {
                if (response.isSuccessful) {
                    // The last entry of the calendar list is shown as the last game, so the
                    // server's ordering decides which match appears. An empty list yields the
                    // "next game not yet defined" message instead.
                    if (!response.body()!!.isEmpty()) {
                        mView.showLastGame(response.body()!!.last())
                    } else {
                        mView.showErrorMessageNextGame("Nosso próximo jogo ainda não está definido. Verifique novamente em breve.")
                    }
                } else {
                    mView.showErrorMessageNextGame(context.resources.getString(R.string.default_req_error))
                }
            }

            override fun onFailure(call: Call<List<MatchRes>>?, t: Throwable?) {
                mView.showErrorMessageNextGame(context.resources.getString(R.string.default_req_error))
            }
        })
    }
}
