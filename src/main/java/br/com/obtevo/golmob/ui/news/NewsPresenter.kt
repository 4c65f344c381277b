/*
 * Fetches the news list for one team from a backend and reports the result to the view. Each
 * getNews call builds a new Retrofit service and enqueues the request, so the method returns
 * before any result arrives. A transport failure shows the default error string from resources. A
 * successful response with a non-empty list calls showNews. Every other case shows a fixed
 * not-found message.
 */
package br.com.obtevo.golmob.ui.news

import android.content.Context
import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.AIXNews
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.GolmobService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsPresenter(val mView: NewsContract.View, val context: Context) : NewsContract.Presenter {

    /**
     * Read once at construction, so the context must already have its resources when the presenter
     * is created.
     */
    val teamId = context.resources.getString(R.string.team_id_release)
    private val url = "https://news-backend.example"

    override fun getNews() {
        ApiBuilder
            .retrofitBuilder(url).create(GolmobService::class.java)
            .getAIXNews(teamId)
            .enqueue(object : Callback<ApiReturn<List<AIXNews>>> {
                override fun onFailure(call: Call<ApiReturn<List<AIXNews>>>, t: Throwable) {
                    // Reached when no usable HTTP response is obtained, not for error status
                    // codes.
                    val errorMessage = context.resources.getString(R.string.default_req_error)
                    mView.showErrorMessage(errorMessage)
                }

                override fun onResponse(call: Call<ApiReturn<List<AIXNews>>>, response: Response<ApiReturn<List<AIXNews>>>) {
                    if (response.isSuccessful) {
                        val data = response.body()?.data
                        // A null body, null data and an empty list all count as having no news.
                        if (data != null && data.isNotEmpty()) {
                            mView.showNews(data)
                        } else {
                            mView.showErrorMessage("Não encontramos nenhuma noticia no nosso sistema. Volte mais tarde!")
                        }
                    } else {
                        // A non-2xx status shows the same message as empty data, so the view
                        // cannot tell these cases apart.
                        mView.showErrorMessage("Não encontramos nenhuma noticia no nosso sistema. Volte mais tarde!")
                    }
                }
            })
    }
}
