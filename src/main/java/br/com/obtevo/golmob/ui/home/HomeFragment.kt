/*
 * Builds the home screen: a card for the latest news item, a card for the next or last match, and
 * a member banner whose text and tap target depend on whether a user is stored. onCreateView
 * inflates the layout and fills placeholder news text. It shows the first cached news item right
 * away, then asks HomePresenter for fresh news and the match. The HomeContract.View methods below
 * then swap the loaders for content or error text. mView and news are set only in onCreateView and
 * every callback reads them, so no callback may run before it. onResume rebuilds the banner each
 * time the screen comes back.
 */
package br.com.obtevo.golmob.ui.home

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.AIXNews
import br.com.obtevo.golmob.network.MatchRes
import br.com.obtevo.golmob.ui.association.plans.PlansActivity
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.ui.news.openNews.OpenNewsActivity
import br.com.obtevo.golmob.ui.notifications.NotificationsActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

import com.squareup.picasso.Picasso


import kotlinx.android.synthetic.main.fragment_home.view.*

import org.jetbrains.anko.startActivity

class HomeFragment : Fragment(), HomeContract.View {

    /**
     * Created in onCreateView with this fragment as its view, so a new presenter is built whenever
     * the view is re-created.
     */
    lateinit var presenter: HomePresenter
    /**
     * Cached news list. showErrorMessageNews reads it to decide whether a failed refresh should
     * hide the news card.
     */
    lateinit var news: ArrayList<AIXNews>
    /**
     * Root of the inflated layout. It is lateinit, so touching it before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        mView = inflater.inflate(R.layout.fragment_home, container, false)
        Picasso.get().load(R.drawable.bg_home).into(mView.img_bg)
        // Fixed placeholder text. It stays until updateNewsLayout overwrites it with cached or
        // fresh news.
        mView.news_date_text_view.text = "08/01/2018"
        mView.news_title_text_view.text = "Divisão de Acesso 2018"
        Picasso.get().load(R.drawable.bg_associe_se).fit().centerCrop().into(mView.img_partner_bg)

        mView.btn_notification.setOnClickListener {
            AnaliticsUtils.trackAction(requireActivity(), "Home-Notificações")
            requireContext().startActivity<NotificationsActivity>()
            this.requireActivity().overridePendingTransition(R.anim.slide_up_info, R.anim.no_change)
        }

        mView.loader_news.indeterminateDrawable.setColorFilter(ContextCompat.getColor(requireContext(), R.color.home_loader), PorterDuff.Mode.MULTIPLY)
        mView.loader_next_game.indeterminateDrawable.setColorFilter(ContextCompat.getColor(requireContext(), R.color.home_loader), PorterDuff.Mode.MULTIPLY)

        // Cached news is shown before the network request so the card has content at once. Only
        // the first item is displayed.
        news = SharedPreferencesUtils.getNews(requireContext())
        if(!news.isEmpty()){
            updateNewsLayout(news[0])
        }

        // The presenter is built after the cached item is shown, and both requests start in the
        // same pass.
        presenter = HomePresenter(this, requireContext())
        presenter.getNews()
        presenter.getNextGame()

        return mView
    }

    override fun onResume() {
        super.onResume()

        // The user is read on every resume, so the banner follows a login or logout done on
        // another screen.
        val user = SharedPreferencesUtils.getUser(requireContext())

        // No stored user: the banner invites the visitor to join, and a tap opens the plans
        // screen.
        if(user == null){
            mView.text_partner_text1.text = ""
            mView.text_partner_text2.text = "SEJA SÓCIO "
            mView.text_partner_acess.text = "Ver planos"

            mView.include2.setOnClickListener {
                AnaliticsUtils.trackAction(requireActivity(), "Home-Seja Sócio")
                AnaliticsUtils.trackSignupFunnelBegin(requireActivity())

                requireContext().startActivity<PlansActivity>()
            }

        }else{
            if(user.name != null){
                // Names over 14 characters are cut to their first word. For example, "Maria
                // Aparecida Silva" (21 characters) becomes "Maria ". The trailing space is kept in
                // every branch.
                if (user.name.length > 14){
                    val splited = user.name.split(" ");
                    if(splited.isEmpty()) mView.text_partner_text2.text = user.name + " "
                    else mView.text_partner_text2.text = splited.first() + " "
                }else{
                    mView.text_partner_text2.text = user.name + " "
                }
            }

            // For a stored user, a tap switches MainActivity to the member fragment, so this
            // fragment must be hosted by MainActivity or the cast fails.
            mView.include2.setOnClickListener {
                (requireActivity() as MainActivity).goToMemberFragment()
            }
            // This is recorded on each resume with a user, not when the banner is tapped.
            AnaliticsUtils.trackAction(requireActivity(), "Home-Carteirinha")

            mView.text_partner_acess.text = "Área de Sócio"
        }
        AnaliticsUtils.trackScreen(requireActivity(), "Home")
    }

    override fun showNews(lastNews: AIXNews) {
        updateNewsLayout(lastNews)
    }

    override fun showNextGame(match: MatchRes) {

        mView.text_tickets.visibility = View.GONE

        mView.text_nextgame_home.text = match.time1
        mView.text_nextgame_away.text = match.time2

        Picasso.get().load(match.shieldHome).error(R.drawable.escudo_clube_placeholder).into(mView.img_nextgame_home)
        Picasso.get().load(match.shieldAway).error(R.drawable.escudo_clube_placeholder).into(mView.img_nextgame_away)

        mView.loader_next_game.visibility = View.GONE
        mView.layout_next_game.visibility = View.VISIBLE

        // A negative horario is treated as an undecided kickoff, so "A Definir" is shown instead
        // of date and time.
        if ( match.horario < 0) {
            mView.text_date_time.text = "A Definir"
        } else {
            mView.text_date_time.text = match.date + " - " + match.localTime
        }

        mView.text_championship_local.text = match.campeonato + "\n" + match.estadio

        mView.text_nextgame_title.text = "PRÓXIMO JOGO"

        // Score views are hidden and cleared so values left by an earlier showLastGame do not
        // remain on the next-game card.
        mView.text_team_home_score.visibility = View.GONE
        mView.text_team_away_score.visibility = View.GONE
        mView.text_team_home_score.text = ""
        mView.text_team_away_score.text = ""
    }

    /**
     * Fills the same card as showNextGame but with the "ÚLTIMO JOGO" title and visible scores.
     * Date and time are shown without the negative-horario check.
     */
    override fun showLastGame(match: MatchRes) {

        mView.text_tickets.visibility = View.GONE

        mView.text_nextgame_home.text = match.time1
        mView.text_nextgame_away.text = match.time2

        Picasso.get().load(match.shieldHome).error(R.drawable.escudo_clube_placeholder).into(mView.img_nextgame_home)
        Picasso.get().load(match.shieldAway).error(R.drawable.escudo_clube_placeholder).into(mView.img_nextgame_away)

        mView.loader_next_game.visibility = View.GONE
        mView.layout_next_game.visibility = View.VISIBLE

        mView.text_date_time.text = match.date + " - " + match.localTime
        mView.text_championship_local.text = match.campeonato + "\n" + match.estadio

        mView.text_nextgame_title.text = "ÚLTIMO JOGO"

        mView.text_team_home_score.visibility = View.VISIBLE
        mView.text_team_away_score.visibility = View.VISIBLE
        mView.text_team_home_score.text = match.placar1
        mView.text_team_away_score.text = match.placar2
    }

    override fun showErrorMessageNews(message: String) {
        // The loader is hidden in every case, even when cached news stays visible.
        mView.loader_news.visibility = View.GONE

        Log.d("ninja","news " + news?.toString());
        // Only show the error when there are no cached news to display
        if(news == null || news.isEmpty()){
            mView.newsLayout.visibility = View.GONE;
            mView.text_error_news_home.text = message
            mView.text_error_news_home.visibility = View.VISIBLE
        }

    }

    override fun showErrorMessageNextGame(message: String) {
        // Hides the match card and its loader, then shows the message in their place.
        mView.layout_next_game.visibility = View.GONE;

        mView.loader_next_game.visibility = View.GONE
        mView.text_error_next_game.text = message
        mView.text_error_next_game.visibility = View.VISIBLE
    }

    /**
     * Fills the news card from one item and hides both the loader and the error text. It is used
     * for the cached item and for fresh news.
     */
    fun updateNewsLayout(lastNews: AIXNews){
        Picasso.get().load(lastNews.photoUrl).into(mView.news_image_view)
        mView.news_title_text_view.text = lastNews.title;
        mView.news_date_text_view.text = lastNews.formatedDate + " - " + lastNews.formatedTime;
        mView.loader_news.visibility = View.GONE;

        mView.newsLayout.visibility = View.VISIBLE;
        mView.text_error_news_home.visibility = View.GONE

        // Each call replaces the click listener, so a tap opens whichever item was shown last.
        mView.include.setOnClickListener {
            AnaliticsUtils.trackAction(requireActivity(), "Home-Notícias")
            // Passes the news object to the detail screen under the "ID_NEWS" key.
            requireContext().startActivity<OpenNewsActivity>(Pair<String, AIXNews>("ID_NEWS", lastNews))
        }
    }

    companion object {

        /**
         * Factory that builds the fragment with no arguments.
         */
        fun newInstance() = HomeFragment()
    }

}
