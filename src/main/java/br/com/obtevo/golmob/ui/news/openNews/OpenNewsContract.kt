/*
 * Declares the news screen's view callbacks for showing an item or an error.
 */
package br.com.obtevo.golmob.ui.news.openNews

import br.com.obtevo.golmob.models.golmob.AIXNews

interface OpenNewsContract {
    interface Presenter {
    }

    interface View {
        fun showNew(news: AIXNews)
        fun showErrorMessage()
    }
}
