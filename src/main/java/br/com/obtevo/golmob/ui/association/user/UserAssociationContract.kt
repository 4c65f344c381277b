/*
 * Declares the view callbacks and presenter requests for checking a CPF and fetching terms of use.
 */
package br.com.obtevo.golmob.ui.association.user

interface UserAssociationContract {
    interface View {
        fun cpfValidated()
        fun cpfInvalid()
        fun showTerms(url: String)
        fun showErrorMessage(message: String)
    }

    interface Presenter {
        fun getTerms()
        fun validateCpf(cpf: String)
    }
}
