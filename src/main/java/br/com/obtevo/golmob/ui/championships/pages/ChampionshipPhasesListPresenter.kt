/*
 * Fetches one complete tournament by id and passes it to the phases view. It builds a new Retrofit
 * client and QueenmobService for each call and enqueues getChampionshipInfo. The callback calls
 * showChampionships only for a successful response with a non-null body; every other outcome,
 * including a network failure, shows the default_req_error text.
 */
package br.com.obtevo.golmob.ui.championships.pages

import android.content.Context
import br.com.obtevo.R
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.CompleteTournament
import br.com.obtevo.golmob.network.QueenmobService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChampionshipPhasesListPresenter (val mView: ChampionshipPhasesListContract.View, val context: Context): ChampionshipPhasesListContract.Presenter {
    override fun getChampionships(id: String) {
        val retrofit = ApiBuilder.retrofitBuilder("http://tabelas.example/admin/api/")
        val service = retrofit.create(QueenmobService::class.java)

        service.getChampionshipInfo(id).enqueue(object : Callback<CompleteTournament> {

            override fun onFailure(call: Call<CompleteTournament>?, t: Throwable?) {
                mView.showErrorMessage(context.getResources().getString(R.string.default_req_error))
            }

            override fun onResponse(call: Call<CompleteTournament>?, response: Response<CompleteTournament>?) {
                // A successful response can still have a null body, so the body is checked
                // separately before it is shown.
                if (response?.isSuccessful!!) {
                    val tournament = response.body()
                    if(tournament != null) {
                        mView.showChampionships(tournament)
                    } else {
                        mView.showErrorMessage(context.getResources().getString(R.string.default_req_error))
                    }
                } else {
                    mView.showErrorMessage(context.getResources().getString(R.string.default_req_error))
                }
            }
        })
    }
}
