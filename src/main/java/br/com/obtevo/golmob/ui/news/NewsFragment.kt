/*
 * Shows a news list. It uses the copy kept in shared preferences when that copy has items, and
 * otherwise asks NewsPresenter to fetch news. The presenter reports back through showNews or
 * showErrorMessage, and both hide the loader. Both callbacks rely on mView and mAdapter, which
 * onCreateView assigns.
 */
package br.com.obtevo.golmob.ui.news

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.NewsAdapter
import br.com.obtevo.golmob.models.golmob.AIXNews
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.fragment_news.view.*

class NewsFragment : Fragment(), NewsContract.View {

    companion object {

        fun newInstance(): NewsFragment {
            return NewsFragment()
        }
    }

    lateinit var mView: View
    // Assigned only when stored news is empty, so reading it after stored news was found throws an
    // UninitializedPropertyAccessException.
    lateinit var mPresenter: NewsPresenter
    lateinit var mAdapter: NewsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_news, container, false)

        // get news from sharedPreferences
        val news = SharedPreferencesUtils.getNews(requireContext())

        // setup adapter
        mAdapter = NewsAdapter(requireContext(), requireActivity(), news)
        mView.recyclerview.setHasFixedSize(true)
        mView.recyclerview.layoutManager = LinearLayoutManager(activity)
        mView.recyclerview.adapter = mAdapter

        // With stored news the loader is hidden and no request is made. With an empty list the
        // loader stays as inflated until a presenter callback arrives.
        if (news.isNotEmpty()) {
            mView.loader_news.visibility = View.GONE
        } else {
            // get news from api
            mPresenter = NewsPresenter(this, requireContext())
            mPresenter.getNews()
        }

        return mView
    }

    override fun onResume() {
        AnaliticsUtils.trackScreen(requireActivity(), "Notícias")

        super.onResume()
        (activity as MainActivity).showToolbar("Notícias")
    }

    override fun showNews(newsList: List<AIXNews>) {
        mView.loader_news.visibility = View.GONE
        // Passes a new ArrayList copy, so the adapter does not hold the presenter's list object.
        mAdapter.updateWholeList(ArrayList(newsList))
    }

    override fun showErrorMessage(message: String) {
        mView.loader_news.visibility = View.GONE
        // The error text is shown alongside the adapter, which keeps whatever list it already had.
        mView.errorMessage.text = message
        mView.errorMessage.visibility = View.VISIBLE
    }
}
