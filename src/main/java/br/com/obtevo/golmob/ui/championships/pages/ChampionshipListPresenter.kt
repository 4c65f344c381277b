/*
 * Loads championship data for the list screen through Retrofit and hands each outcome to the view.
 * Each method builds a new Retrofit instance and QueenmobService, then enqueues an asynchronous
 * call. Its callback picks exactly one view method: a show method for usable data, or
 * showErrorMessage otherwise. Network failures, unsuccessful HTTP responses and missing bodies all
 * end in the same default_req_error resource text, so the view cannot tell them apart. No state is
 * kept between calls; the view and context given to the constructor are held for use inside the
 * callbacks.
 */
package br.com.obtevo.golmob.ui.championships.pages

import android.content.Context
import br.com.obtevo.R
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.ChampionshipRes
import br.com.obtevo.golmob.network.CompleteTournament
import br.com.obtevo.golmob.network.QueenmobService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChampionshipListPresenter (val mView: ChampionshipListContract.View, val context: Context): ChampionshipListContract.Presenter {
    override fun getChampionships() {
        val retrofit = ApiBuilder.retrofitBuilder("http://tabelas.example/admin/api/")
        val service = retrofit.create(QueenmobService::class.java)
        // The team whose championships are requested comes from the team_id_queenmob string
        // resource, not from a parameter.
        val id = context.getString(R.string.team_id_queenmob)
        service.getChampionships(id).enqueue(object : Callback<List<ChampionshipRes>> {

            override fun onFailure(call: Call<List<ChampionshipRes>>?, t: Throwable?) {
                mView.showErrorMessage(context.getResources().getString(R.string.default_req_error))
            }

            override fun onResponse(call: Call<List<ChampionshipRes>>?, response: Response<List<ChampionshipRes>>?) {
                // Only a successful response with a non-null body counts as data. A successful but
                // empty list shows a fixed message instead of the request error text.
                if (response?.isSuccessful!! && response.body() != null) {
                    val championships = response.body()!!
                    if (!championships.isEmpty()) {
                        mView.showChampionships(championships)
                    } else {
                        mView.showErrorMessage("Os Campeonatos ainda não começaram. Volte em breve para acompanhar a classificação!")
                    }
                } else {
                    mView.showErrorMessage(context.getResources().getString(R.string.default_req_error))
                }
            }
        })
    }

    override fun getChampionshipInfo(id: String) {
        val retrofit = ApiBuilder.retrofitBuilder("http://tabelas.example/admin/api/")
        val service = retrofit.create(QueenmobService::class.java)

        service.getChampionshipInfo(id).enqueue(object : Callback<CompleteTournament> {

            override fun onFailure(call: Call<CompleteTournament>?, t: Throwable?) {
                mView.showErrorMessage(context.getResources().getString(R.string.default_req_error))
            }

            override fun onResponse(call: Call<CompleteTournament>?, response: Response<CompleteTournament>?) {
                if (response?.isSuccessful!!) {
                    val tournament = response.body()
                    if(tournament != null) {
                        mView.showChampionshipDetail(tournament)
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
