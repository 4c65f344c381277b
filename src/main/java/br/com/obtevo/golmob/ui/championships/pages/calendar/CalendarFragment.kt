/*
 * Shows a team's match calendar in a list and scrolls it to the first match that has not started
 * yet. onCreateView inflates the layout, builds a CalendarPresenter with this fragment as its view
 * and starts the request at once. The presenter later calls back into showCalendar or
 * showErrorMessage. Both callbacks use mView, so they rely on onCreateView having run first.
 */
package br.com.obtevo.golmob.ui.championships.pages.calendar

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.CalendarAdapter
import br.com.obtevo.golmob.network.MatchRes
import br.com.obtevo.golmob.utils.AnaliticsUtils
import java.util.Date

class CalendarFragment : Fragment(), CalendarContract.View {
    override fun showErrorMessage(message: String) {
        mView.findViewById<ProgressBar>(R.id.loader_news).visibility = View.GONE
        mView.findViewById<TextView>(R.id.text_error_news).visibility = View.VISIBLE
        mView.findViewById<TextView>(R.id.text_error_news).text = message
    }

    override fun showCalendar(matches: List<MatchRes>) {
        // The result can arrive after the fragment has been detached; requireContext would then
        // throw, so the result is dropped.
        if (context == null) return
        mView.findViewById<ProgressBar>(R.id.loader_news).visibility = View.GONE
        mView.findViewById<RecyclerView>(R.id.recyclerview_calendar).setHasFixedSize(true)
        mView.findViewById<RecyclerView>(R.id.recyclerview_calendar).layoutManager = LinearLayoutManager(requireContext())
        mView.findViewById<RecyclerView>(R.id.recyclerview_calendar).adapter = CalendarAdapter(matches, requireContext())
        // An empty list still gets an adapter, and the error text is then shown instead of
        // matches.
        if (matches.isEmpty()) {
            showErrorMessage(requireContext().resources.getString(R.string.default_req_error))
            return
        }

        // Index of the first match that has not started yet
        var firstUpcomingMatch: Int = 0
        for (match in matches) {

            // horario is treated as seconds since the epoch; times 1000 gives the milliseconds
            // Date expects. The loop counts only the leading past matches and stops at the first
            // future one, so the list is taken to be in time order. Example: past, past, future,
            // past gives 2.
            val date = Date(match.horario * 1000)
            if (date.before(Date())) {
                firstUpcomingMatch += 1
            } else {
                break
            }
        }

        // When every match is already past, the index equals the size, so there is no scroll and
        // the list stays at the top.
        if (firstUpcomingMatch < matches.size) {
            mView.findViewById<RecyclerView>(R.id.recyclerview_calendar).scrollToPosition(firstUpcomingMatch)
        }
    }


    companion object {
        fun newInstance(): CalendarFragment {
            return CalendarFragment()
        }
    }

    lateinit var mView: View
    lateinit var presenter: CalendarPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_calendar, container, false)
        presenter = CalendarPresenter(this, requireContext())
        // A new request starts each time the view is created, for example when returning to this
        // page.
        presenter.getCalendar()
        return mView
    }

    override fun onResume() {
        super.onResume()

        AnaliticsUtils.trackScreen(requireActivity(), "Campeonatos - Calendário")
    }

}
