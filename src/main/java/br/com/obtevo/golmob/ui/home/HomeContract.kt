/*
 * Declares the home screen's contract: the presenter starts the news and match loads, and the view
 * receives each result or an error message.
 */
package br.com.obtevo.golmob.ui.home

import br.com.obtevo.golmob.models.golmob.AIXNews
import br.com.obtevo.golmob.network.MatchRes

interface HomeContract {
    interface View {
        fun showErrorMessageNews(message: String)
        fun showErrorMessageNextGame(message: String)
        fun showNews(lastNews: AIXNews)
        fun showNextGame(match: MatchRes)
        fun showLastGame(match: MatchRes)
    }

    interface Presenter {
        fun getNews()
        fun getNextGame()
        fun getLastGame()
    }
}
