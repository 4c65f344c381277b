/*
 * Presenter for changing a member's payment, holding its view and a context. The field
 * initializers read the team id, the saved token and the default request-error message from
 * resources and preferences once, when the presenter is built. The contract's three operations are
 * overridden here.
 */
package br.com.obtevo.golmob.ui.settings.changepayment

import android.content.Context
import br.com.obtevo.R
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

class ChangePaymentPresenter(val view: ChangePaymentContract.View, val context: Context) : ChangePaymentContract.Presenter {

    private val url = "https://api-backend.example"
    private val teamId = context.resources.getString(R.string.team_id_release)
    /**
     * The token is read only once, at construction, so a token saved after this presenter exists
     * is not seen by it.
     */
    private val token = SharedPreferencesUtils.getToken(context)
    private val message = context.resources.getString(R.string.default_req_error)

    override fun getPlans() {

    }

    override fun getPaymentsForms() {
    }

    override fun changeBoletoPayment(memberID: String, plan: String, paymentForm: String) {


    }

}
