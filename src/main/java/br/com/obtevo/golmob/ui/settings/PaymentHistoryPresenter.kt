/*
 * Reads billings from shared preferences and hands them to the view. A non-empty list goes to
 * showPaymentHistory as a mutable copy; null data and an empty list both produce the same
 * no-history message.
 */
package br.com.obtevo.golmob.ui.settings

import android.content.Context
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

class PaymentHistoryPresenter(val mView: PaymentHistoryContract.View, val context: Context) : PaymentHistoryContract.Presenter {

    override fun getPaymentHistory() {
        var billings = SharedPreferencesUtils.getUserBillingData(context)?.billings
        if (billings != null){
            if (billings.isNotEmpty()) {
                mView.showPaymentHistory(billings.toMutableList())
            } else {
                mView.showMessage("Você não possui pagamentos no histórico")
            }
        } else {
            mView.showMessage("Você não possui pagamentos no histórico")
        }

    }
}
