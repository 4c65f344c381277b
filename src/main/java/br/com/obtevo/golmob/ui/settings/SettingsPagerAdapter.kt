/*
 * Supplies the two settings pages and their tab titles to a pager: position 0 is the account
 * fragment and every other position is the contact fragment.
 */
package br.com.obtevo.golmob.ui.settings

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class SettingsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Because getCount returns 2, the else branch only ever receives position 1.
        return when (position) {
            0 -> SettingsUserAccountFragment.newInstance()

            else -> SettingsContactFragment.newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "SUA CONTA"

            else -> "CONTATO"
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
