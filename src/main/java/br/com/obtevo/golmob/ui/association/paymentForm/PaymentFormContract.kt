/*
 * Defines both sides of the payment form: the presenter takes registration and postal-code lookup
 * requests, and answers the view only through the success, error-message and address-update
 * callbacks.
 */
package br.com.obtevo.golmob.ui.association.paymentForm

import br.com.obtevo.golmob.models.golmob.AIXCard
import br.com.obtevo.golmob.models.golmob.Address
import br.com.obtevo.golmob.models.golmob.AddressData
import br.com.obtevo.golmob.models.golmob.RegisterMemberRes

interface PaymentFormContract {
    interface View {
        fun memberRegistered()
        fun showErrorMessage(message: String)
        fun updateAddress(fetchedAddress: AddressData)

    }

    interface Presenter {
        fun registerMember(member: RegisterMemberRes, memberCard: AIXCard? = null, memberAddress: Address? = null)
        fun fetchAddress(cep: String)
    }
}
