/*
 * Manages the user's saved payment cards: it loads the wallet, deletes a card and marks a card as
 * the main one. Each operation builds a fresh Retrofit `GolmobService` for the same base URL and
 * enqueues one call. Each call carries the bearer token that was read once at construction. A
 * successful load hands the card list to the view. A successful delete or main-card change only
 * asks the view to reload its cards. An HTTP error shows the default request error string, and a
 * transport failure shows a fixed communication-failure text.
 */
package br.com.obtevo.golmob.ui.settings

import android.content.Context

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.AIXCardRes
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.CardEdit
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletPresenter(val mView: WalletContract.View, val context: Context) : WalletContract.Presenter {

    private val url = "https://backend.example"
    /**
     * Read once when the presenter is created, so a token stored later is not picked up by this
     * instance.
     */
    private val token = SharedPreferencesUtils.getToken(context)
    private val message = context.resources.getString(R.string.default_req_error)

    override fun getCards() {
        ApiBuilder
                .retrofitBuilder(url)
                .create(GolmobService::class.java)
                .getWallet("Bearer $token")
                .enqueue( object: Callback<ApiReturn<List<AIXCardRes>>> {
                    // A 2xx response whose body or `data` is null makes the `!!` throw, and the
                    // catch then shows the HTTP status message instead of the cards.
                    override fun onResponse(call: Call<ApiReturn<List<AIXCardRes>>>?, res: Response<ApiReturn<List<AIXCardRes>>>) {
                        if (res.isSuccessful) {
                            try {
                                mView.showCards(res.body()!!.data!!)

                            } catch (e: Exception) {
                                mView.showErrorMessage(res.message()!!)
                            }
                        } else mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
                    }

                    override fun onFailure(call: Call<ApiReturn<List<AIXCardRes>>>?, t: Throwable?) {
                        mView.showErrorMessage("Falha a se comunicar com servidor")
                    }
                })
    }

    /**
     * Sends `card.id` after `toInt()` conversion, and the response body is never read: any 2xx
     * result just triggers `reloadCards`.
     */
    override fun deleteCard(card: AIXCardRes) {
        ApiBuilder
                .retrofitBuilder(url)
                .create(GolmobService::class.java)
                .deleteCard(card.id.toInt(), "Bearer $token")
                .enqueue( object: Callback<ApiReturn<AIXCardRes>> {
                    override fun onResponse(call: Call<ApiReturn<AIXCardRes>>?, res: Response<ApiReturn<AIXCardRes>>) {
                        if (res.isSuccessful) {
                            try {
                                mView.reloadCards()

                            } catch (e: Exception) {
                                mView.showErrorMessage(res.message()!!)
                            }
                        } else mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
                    }

                    override fun onFailure(call: Call<ApiReturn<AIXCardRes>>?, t: Throwable?) {
                        mView.showErrorMessage("Falha a se comunicar com servidor")
                    }
                })
    }

    override fun pickMainCard(card: AIXCardRes) {
        // Resends the card's existing holder and `cpfCnpj` with the third flag set to `true`, then
        // reloads the view on 2xx like `deleteCard`.
        val cardEdit = CardEdit(card.holder, card.cpfCnpj, true)
        ApiBuilder
                .retrofitBuilder(url)
                .create(GolmobService::class.java)
                .setCardAsMain(cardEdit, card.id.toInt(), "Bearer $token")
                .enqueue( object: Callback<ApiReturn<AIXCardRes>> {
                    override fun onResponse(call: Call<ApiReturn<AIXCardRes>>?, res: Response<ApiReturn<AIXCardRes>>) {
                        if (res.isSuccessful) {
                            try {
                                mView.reloadCards()

                            } catch (e: Exception) {
                                mView.showErrorMessage(res.message()!!)
                            }
                        } else mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
                    }

                    override fun onFailure(call: Call<ApiReturn<AIXCardRes>>?, t: Throwable?) {
                        mView.showErrorMessage("Falha a se comunicar com servidor")
                    }
                })
    }

}
