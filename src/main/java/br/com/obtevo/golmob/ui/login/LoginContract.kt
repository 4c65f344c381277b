/*
 * Login contract: the presenter takes credentials and answers with userLogged or showMessage.
 */
package br.com.obtevo.golmob.ui.login

import br.com.obtevo.golmob.models.golmob.LoginRes

interface LoginContract {
    interface View {
        fun showMessage(message: String)
        fun userLogged(user: LoginRes)
    }

    interface Presenter {
        fun login(username: String, password: String)
    }
}
