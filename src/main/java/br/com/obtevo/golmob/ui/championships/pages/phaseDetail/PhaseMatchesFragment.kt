/*
 * Pages through the jogos of one Fase, with one PhaseMatchesDetailFragment per page. newInstance
 * stores the Fase under "fase", and onCreateView reads it back. It then hands the jogos list to a
 * private FragmentStatePagerAdapter that works through the child fragment manager.
 */
package br.com.obtevo.golmob.ui.championships.pages.phaseDetail

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.obtevo.R
import br.com.obtevo.golmob.network.Fase
import br.com.obtevo.golmob.network.Jogo

class PhaseMatchesFragment : Fragment() {

    companion object {
        /**
         * currentPhase must be given here; it goes in the arguments, where onCreateView reads it.
         */
        fun newInstance(currentPhase: Fase): PhaseMatchesFragment {
            val fragment = PhaseMatchesFragment()
            fragment.arguments = Bundle().apply { putSerializable("fase", currentPhase) }
            return fragment
        }
    }

    lateinit var mView: View
    lateinit var currentPhase: Fase
    lateinit var mViewPager: ViewPager


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_phase_matches_vp, container, false)
        currentPhase = arguments!!.getSerializable("fase") as Fase

        mViewPager = mView.findViewById(R.id.viewPager)
        // The pages are nested inside this fragment, so they are managed by its child fragment
        // manager.
        mViewPager.adapter = MatchesVP(childFragmentManager, currentPhase.jogos)
        return mView
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen pages and keep only their saved state. A
     * recreated page therefore rebuilds its Jogo from its own arguments.
     */
    private class MatchesVP(fm: FragmentManager, val list: List<Jogo>) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return PhaseMatchesDetailFragment.newInstance(list[position])
        }

        override fun getCount(): Int {
            // An empty jogos list gives zero pages, so the pager shows nothing.
            return list.size
        }

    }
}
