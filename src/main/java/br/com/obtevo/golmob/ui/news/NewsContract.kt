/*
 * Links the news screen to its loader, which answers getNews through showNews or showErrorMessage.
 */
package br.com.obtevo.golmob.ui.news

import br.com.obtevo.golmob.models.golmob.AIXNews

interface NewsContract {
    interface View {
        fun showNews(newsList: List<AIXNews>)
        fun showErrorMessage(message: String)
    }

    interface Presenter {
        fun getNews()
    }
}
