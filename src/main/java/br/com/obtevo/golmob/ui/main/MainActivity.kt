/*
 * Hosts the app's bottom-tab screen. Each tab selection swaps a new fragment into the container
 * and logs an analytics action, and some tabs also hide the toolbar; showToolbar and hideToolbar
 * also recolor the status bar on API 21 and up. onCreate shows the first tab, then may open
 * another screen based on intent extras, and onResume relabels the third menu item for the login
 * state. All tab changes go through onNavigationItemSelected, which onCreate,
 * onRestoreInstanceState and goToMemberFragment call directly as well as the navigation view.
 */
package br.com.obtevo.golmob.ui.main

import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import br.com.obtevo.R
import br.com.obtevo.golmob.ui.championships.ChampionshipsFragment
import br.com.obtevo.golmob.ui.home.HomeFragment
import br.com.obtevo.golmob.ui.member.MemberFragment
import br.com.obtevo.golmob.ui.news.NewsFragment
import br.com.obtevo.golmob.ui.notifications.NotificationsActivity
import br.com.obtevo.golmob.ui.settings.PaymentHistoryActivity
import br.com.obtevo.golmob.ui.settings.SettingsActivity
import br.com.obtevo.golmob.ui.settings.WalletActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.BottomNavigationViewHelper
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.startActivity

class MainActivity : AppCompatActivity(),
        BottomNavigationView.OnNavigationItemSelectedListener,
        MainContract.View {

    /**
     * Constructed before onCreate runs; MainPresenter keeps this activity as its context and view
     * and only uses the context when updatePushBadge is called.
     */
    private val mPresenter = MainPresenter(this, this)

    private  var mBtnPush: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        BottomNavigationViewHelper.disableShiftMode(navigation)
        navigation.setOnNavigationItemSelectedListener(this)
        // Setting the listener does not fire it for the initial selection, so Home is shown by
        // calling it directly; on recreation onRestoreInstanceState then shows the restored tab.
        onNavigationItemSelected(navigation.menu.getItem(0))

        // A "push" extra takes priority: the notifications screen opens over this one whatever the
        // login state, and any payment extra is then ignored.
        if (intent.hasExtra("push")) {
            startActivity<NotificationsActivity>()
        } else {
            // Payment extras are acted on only when a user is stored in preferences.
            if(SharedPreferencesUtils.getUser(applicationContext) != null) {
                if (intent.hasExtra("PAYMENT")) {
                    // "boleto" and "confirmed" open the payment history and "credit_card" opens
                    // the wallet; any other value, or a null string, matches no branch and nothing
                    // opens.
                    when (intent.getStringExtra("PAYMENT")){
                        "boleto","confirmed" ->{
                            startActivity<PaymentHistoryActivity>()
                        }
                        "credit_card" ->{
                            startActivity<WalletActivity>()
                        }
                    }
                }
            }
        }

        img_settings.setOnClickListener { startActivity<SettingsActivity>() }

        AnaliticsUtils.trackScreen(this,"Main")

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Each call commits a fresh fragment instance, which replaces any fragment the framework
        // restored into the container.
        onNavigationItemSelected(navigation.menu.findItem(navigation.selectedItemId))
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume so the labels follow a login or logout done on another screen
        // while this one was paused.
        val user = SharedPreferencesUtils.getUser(applicationContext)
        if(user != null) {
            AnaliticsUtils.logUserLoggedProperty(this,"true")
            // tab5 is removed in both states; once it is gone, later resumes find no such id and
            // the menu is left as it is.
            navigation.menu.removeItem(R.id.tab5)
            // The third item by position is labeled "Carteirinha" for a logged-in user and "Sócio"
            // for a guest, the same split used by the tab3 analytics names.
            navigation.menu.getItem(2)?.title = "Carteirinha"
        } else {
            AnaliticsUtils.logUserLoggedProperty(this,"false")
            navigation.menu.removeItem(R.id.tab5)
            navigation.menu.getItem(2)?.title = "Sócio"
        }
        // Re-applied after the menu has been changed.
        BottomNavigationViewHelper.disableShiftMode(navigation)
        mBtnPush?.let { mPresenter.updatePushBadge(it) }
    }

    override fun onRestart() {
        super.onRestart()
        mBtnPush?.let { mPresenter.updatePushBadge(it) }
    }

    /**
     * Returns true for every item so the view marks it selected; unknown ids fall back to Home
     * instead of being rejected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val fragment =
                when(item.itemId){
                    R.id.tab1 -> {
                        // Home, the logged-in member tab and the fallback hide the toolbar; News,
                        // Championships and the guest member tab leave it as the previous tab or
                        // showToolbar set it.
                        hideToolbar()
                        AnaliticsUtils.trackAction(this,"Tab-Home")
                        HomeFragment.newInstance()
                    }
                    R.id.tab2 -> {
                        AnaliticsUtils.trackAction(this,"Tab-Notícias")
                        NewsFragment.newInstance()
                    }
                    R.id.tab3 -> {
                        // The same MemberFragment is used in both states; only the toolbar and the
                        // logged action differ.
                        if(SharedPreferencesUtils.getUser(applicationContext) != null) {
                            hideToolbar()
                            AnaliticsUtils.trackAction(this,"Tab-Carteirinha")
                        } else {
                            AnaliticsUtils.trackAction(this,"Tab-Sócio")
                        }
                        MemberFragment.newInstance()
                    }
                    R.id.tab4 -> {
                        AnaliticsUtils.trackAction(this,"Tab-Campeonatos")
                        ChampionshipsFragment.newInstance()
                    }
                    else -> {
                        hideToolbar()
                        HomeFragment.newInstance()
                    }
                }

        // Replace drops whatever fragment was in the container, so re-selecting the current tab
        // also builds a new instance.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()

        return true
    }

    override fun showUpdateDialog() {
    }

    fun showToolbar(title: String, showIcon: Boolean = false) {
        toolbar.visibility = View.VISIBLE
        // Upper-cased with the default locale, e.g. "notícias" becomes "NOTÍCIAS".
        toolbar_title.text = title.toUpperCase()
        if(showIcon) {
            img_settings.visibility = View.VISIBLE
        } else {
            img_settings.visibility = View.GONE
        }
        // statusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set;
        // statusBarColor1 goes with a visible toolbar and statusBarColor2 with a hidden one, and
        // older versions keep their status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.statusBarColor1)
        }
    }

    fun hideToolbar() {
        toolbar.visibility = View.GONE
        toolbar.title = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.statusBarColor2)
        }
    }

    /**
     * The item is checked here because calling the listener directly does not move the navigation
     * view's selection.
     */
    fun goToMemberFragment() {
        navigation.menu.getItem(2).isChecked = true
        onNavigationItemSelected(navigation.menu.getItem(2))
    }
}
