/*
 * Declares the contract between the championship list screen and its presenter. The presenter
 * loads the list or one tournament's details, and the view shows the list, the details or an
 * error.
 */
package br.com.obtevo.golmob.ui.championships.pages

import br.com.obtevo.golmob.network.ChampionshipRes
import br.com.obtevo.golmob.network.CompleteTournament

interface ChampionshipListContract {
    interface View {
        fun showChampionships(championships: List<ChampionshipRes>)
        fun loadChampionshipDetail(tournament: String)
        fun showChampionshipDetail(tournament: CompleteTournament)
        fun showErrorMessage(message: String)
    }

    interface Presenter {
        fun getChampionships()
        fun getChampionshipInfo(id: String)
    }
}
