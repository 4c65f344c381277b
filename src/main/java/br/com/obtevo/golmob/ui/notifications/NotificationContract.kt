package br.com.obtevo.golmob.ui.notifications

import br.com.obtevo.golmob.network.PushRes

/**
 * Define o contrato MVP para Notificações
 */
interface NotificationContract {
    /**
     * getPushs answers asynchronously through the View. It calls showPushs for a non-empty list
     * and showMessage otherwise.
     */
    interface Presenter {
        /**
         * Requisita as notificações
         */
        fun getPushs()
    }

    interface View {
        /**
         * Mostra as notifcações histórico
         * @param pushList Array as Notificações
         */
        fun showPushs(pushList: List<PushRes>)

        /**
         * Recebe uma mensagem para mostrar em cima do acionador de erro na View
         * @param message Mensagem pra mostrar no acionador de erro na View
         */
        fun showMessage(message:String)
    }
}
