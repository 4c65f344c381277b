/*
 * Defines the contract for changing the plan's payment. The presenter loads plans and payment
 * forms and submits a boleto change for a member, and the view shows plans, payment forms, a
 * success screen or a message.
 */
package br.com.obtevo.golmob.ui.settings.changepayment

import br.com.obtevo.golmob.models.golmob.PaymentPlan
import br.com.obtevo.golmob.models.golmob.Plan

interface ChangePaymentContract {

    interface View {
        fun showPlans(plans: List<Plan>)
        /**
         * The current payment form is passed separately so the view can mark it among the listed
         * options.
         */
        fun showPaymentsForms(paymentsForms: List<PaymentPlan>, currentPaymentForm: PaymentPlan)
        fun showSuccessScreen()
        fun showMessage(message: String)
    }

    interface Presenter {
        fun getPlans()
        fun getPaymentsForms()
        fun changeBoletoPayment(memberID: String, plan: String, paymentForm: String)
    }
}
