/*
 * Pairs the credit-card payment operations with view callbacks that report either success or an
 * error message.
 */
package br.com.obtevo.golmob.ui.settings.changepayment

import br.com.obtevo.golmob.models.golmob.AIXCard

interface ChangePaymentCardContract {

    interface View {
        fun showErrorMessage(message: String)
        fun showSuccess()
    }

    interface Presenter {
        fun changeCreditCardPayment(memberID: String, plan: String, paymentForm: String, cardInfo: AIXCard)
        fun addCreditCard(userID: String, cardInfo: AIXCard)
    }
}
