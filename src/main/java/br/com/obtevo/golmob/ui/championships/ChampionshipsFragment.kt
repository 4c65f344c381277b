/*
 * Builds the championships screen: a tab strip bound to a pager whose pages come from
 * ChampionshipsPagerAdapter. The adapter uses the child fragment manager, so the pages live inside
 * this fragment. Each page selection sends an analytics action, and every resume sets the host's
 * toolbar title.
 */
package br.com.obtevo.golmob.ui.championships

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.ChampionshipsPagerAdapter
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils

class ChampionshipsFragment: Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_championships, container, false)
        view.findViewById<ViewPager>(R.id.viewpager_championships).adapter = ChampionshipsPagerAdapter(childFragmentManager)
        // The tabs are created from the pager's adapter, which is attached on the line above.
        view.findViewById<TabLayout>(R.id.tablayout_championships).setupWithViewPager(view.findViewById<ViewPager>(R.id.viewpager_championships))
        view.findViewById<ViewPager>(R.id.viewpager_championships).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Page index 1 is tracked as the calendar action. Any other index, including 0, is
                // tracked as the championship action.
                if (position == 1) {
                    AnaliticsUtils.trackAction(requireActivity(), "Campeonatos - Calendário")
                } else {
                    AnaliticsUtils.trackAction(requireActivity(), "Campeonatos - Campeonato")
                }
            }
        })
        return view
    }

    override fun onResume() {
        // The cast below requires the host activity to be MainActivity; any other host throws
        // ClassCastException.
        super.onResume()
        (activity as MainActivity).showToolbar("Campeonatos")
    }

    companion object {
        fun newInstance() = ChampionshipsFragment()
    }
}
