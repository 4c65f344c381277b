/*
 * Defines the calls between the recovery screen and its presenter: one request, two result
 * callbacks.
 */
package br.com.obtevo.golmob.ui.recoverPass

interface RecoverPassContract {
    //view
    interface View {
        fun passRecovered()
        fun showMessage(title: String, message: String)
    }

    //presenter
    interface Presenter {
        fun recoverPass(email: String)
    }
}
