package br.com.obtevo.golmob.ui.settings

import br.com.obtevo.golmob.models.golmob.AIXCardRes

/**
 * This specifies the contract between the view and the presenter.
 */
interface WalletContract {
    /**
     * All actions the presenter can trigger
     */
    interface View {

        /**
         * Called after a request has failed
         * @param message: the error message
         */
        fun showErrorMessage(message: String)
        /**
         * Called after a request has succeeded
         * @param message: the success message
         */
        fun showSuccessMessage(message: String)

        /**
         * Shows the given cards
         * @param cardList: the list with saved cards
         */
        fun showCards(cardList: List<AIXCardRes>)
        /**
         * Requests the saved cards again
         */
        fun reloadCards()

    }

    /**
     * All actions the user can trigger on view
     */
    interface Presenter {
        /**
         * Requests the saved cards.
         */
        fun getCards()

        /**
         * Requests to make the given card the main card.
         */
        fun pickMainCard(card: AIXCardRes)

        /**
         * Requests to delete the given card.
         */
        fun deleteCard(card: AIXCardRes)

    }
}
