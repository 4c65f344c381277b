/*
 * Pairs a calendar view that renders a match list or an error text with a presenter that fetches
 * it.
 */
package br.com.obtevo.golmob.ui.championships.pages.calendar

import br.com.obtevo.golmob.network.MatchRes

interface CalendarContract {

    interface View {

        fun showCalendar(matchList: List<MatchRes>)

        fun showErrorMessage(message: String)
    }

    interface Presenter {
        fun getCalendar()
    }

}
