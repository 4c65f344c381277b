/*
 * Defines the calls between the login screen and its presenter for the CPF lookup.
 */
package br.com.obtevo.golmob.ui.login

interface NewLoginContract {

    interface View {
        fun userFoundNeedPassword(userName: String, userEmail: String)
        fun showMessage(message: String)
    }

    interface Presenter {
        fun loginUserCPF(cpf: String)
    }

}
