/*
 * Declares the view callbacks and the presenter request used to load and display payment history.
 */
package br.com.obtevo.golmob.ui.settings

import br.com.obtevo.golmob.models.golmob.Billing

interface PaymentHistoryContract {

    interface View {

        fun showPaymentHistory(paymentHistory: MutableList<Billing>)

        fun showMessage(message: String)
    }

    interface Presenter {

        fun getPaymentHistory()
    }
}
