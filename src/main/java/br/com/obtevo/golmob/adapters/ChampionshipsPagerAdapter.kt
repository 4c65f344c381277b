/*
 * Supplies a pager with two fragment pages. Position 0 is the championship list titled
 * "CLASSIFICAÇÃO", and every other position is the calendar titled "CALENDÁRIO".
 */
package br.com.obtevo.golmob.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import br.com.obtevo.golmob.ui.championships.pages.ChampionshipListFragment
import br.com.obtevo.golmob.ui.championships.pages.calendar.CalendarFragment

class ChampionshipsPagerAdapter(fm: FragmentManager): FragmentStatePagerAdapter(fm) {

  override fun getItem(position: Int): Fragment {
    return when (position) {
      0 -> ChampionshipListFragment.newInstance()
      else -> CalendarFragment.newInstance()
    }
  }

  override fun getPageTitle(position: Int): CharSequence? {
    return when (position) {
      0 -> "CLASSIFICAÇÃO"
      else -> "CALENDÁRIO"
    }
  }

  override fun getCount(): Int {
    // getItem and getPageTitle send any position other than 0 to the calendar, so this count alone
    // limits the pager to two pages.
    return 2
  }
}
