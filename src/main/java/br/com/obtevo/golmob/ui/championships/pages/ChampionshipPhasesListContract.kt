/*
 * Pairs the phases screen's view callbacks with a presenter that fetches one tournament by id.
 */
package br.com.obtevo.golmob.ui.championships.pages

import br.com.obtevo.golmob.network.CompleteTournament

interface ChampionshipPhasesListContract {
    interface View {
        fun showChampionships(championship: CompleteTournament)
        fun showErrorMessage(message: String)
    }

    interface Presenter {
        fun getChampionships(id: String)
    }
}
