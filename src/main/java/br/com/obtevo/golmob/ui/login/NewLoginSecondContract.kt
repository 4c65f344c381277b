/*
 * Declares the login request a presenter takes and the two view callbacks it answers with: a
 * logged user or a message.
 */
package br.com.obtevo.golmob.ui.login

import br.com.obtevo.golmob.models.golmob.LoginRes

interface NewLoginSecondContract {
    interface Presenter {
        fun login(username: String, password: String)
    }

    interface View {
        fun userLogged(user: LoginRes)
        fun showMessage(message: String)
    }
}
