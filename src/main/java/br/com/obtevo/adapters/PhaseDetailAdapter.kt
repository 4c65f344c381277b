/*
 * Supplies the pages of a phase detail pager: a standings table page, a matches page, or both.
 * getItem, getCount and getPageTitle all apply the same emptiness checks, so each page's fragment
 * and title agree.
 */
package br.com.obtevo.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import br.com.obtevo.golmob.network.Fase
import br.com.obtevo.golmob.ui.championships.pages.phaseDetail.PhaseMatchesFragment
import br.com.obtevo.golmob.ui.championships.pages.phaseDetail.PhaseTableFragment

class PhaseDetailAdapter(fm: FragmentManager, val currentPhase: Fase) : FragmentStatePagerAdapter(fm) {


    override fun getItem(position: Int): Fragment {
        // No matches gives a single table page; otherwise, no table gives a single matches page;
        // with both, position 0 is the table and position 1 the matches. If both lists are empty,
        // the single page is the table.
        if (currentPhase.jogos.isEmpty()) {
            return PhaseTableFragment.newInstance(currentPhase)
        } else if (currentPhase.tabela.isEmpty()) {
            return PhaseMatchesFragment.newInstance(currentPhase)
        } else {
            if (position == 0) {
                return PhaseTableFragment.newInstance(currentPhase)
            } else {
                return PhaseMatchesFragment.newInstance(currentPhase)
            }
        }
    }

    override fun getCount(): Int {
        if (currentPhase.jogos.isEmpty() || currentPhase.tabela.isEmpty()) {
            return 1
        }
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        if (currentPhase.jogos.isEmpty()) {
            return "TABELA"
        } else if (currentPhase.tabela.isEmpty()) {
            return "JOGOS"
        }
        if (position == 0) {
            return "TABELA"
        } else {
            return "JOGOS"
        }
    }
}
