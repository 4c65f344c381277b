/*
 * Lists past push notifications. onCreate sets up a toolbar with a close icon, starts the
 * presenter's request and resets the "push" preference to 0. The presenter answers through
 * showPushs or showMessage, and either one ends the loading state by hiding loader_news. Closing
 * from the toolbar goes through onBackPressed, so both exits are tracked and use the same
 * slide-down animation.
 */
package br.com.obtevo.golmob.ui.notifications

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.NotificationsAdapter
import br.com.obtevo.golmob.network.PushRes
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils

import kotlinx.android.synthetic.main.activity_notifications.*

/**
 * Tela de Notifcações, mostra as antigas notificações
 */
class NotificationsActivity : AppCompatActivity(), NotificationContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        LayoutUtils.setupToolbar(this, toolbar, "Notificações", false)
        // Up navigation is turned on here, and its icon is replaced with the close drawable on the
        // next line.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)

        // The presenter is a local value, so the activity keeps no reference to it after the
        // request is queued.
        val presenter = NotificationPresenter(this, this)
        presenter.getPushs()

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The "push" preference is set to 0 every time this screen is created, before the history
        // has loaded.
        prefs.edit().putInt("push", 0).apply()
    }

    override fun onResume() {
        AnaliticsUtils.trackScreen(this, "Notificações")
        super.onResume()
    }

    override fun onBackPressed() {
        AnaliticsUtils.trackAction(this, "Notificações - Fechar")
        super.onBackPressed()
        // The transition override is called right after super, while this activity is finishing,
        // so the screen slides down instead of using the default exit animation.
        overridePendingTransition(R.anim.no_change, R.anim.slide_down_info)
    }

    override fun showPushs(pushsList: List<PushRes>) {
        loader_news.visibility = View.GONE

        // Fixed size is set because the list is given in full once and not changed afterwards.
        recyclerview_notifications.setHasFixedSize(true)
        recyclerview_notifications.layoutManager = LinearLayoutManager(this)
        recyclerview_notifications.adapter = NotificationsAdapter(this, pushsList)
    }

    override fun showMessage(message: String) {
        text_error_news.text = message
        text_error_news.visibility = View.VISIBLE
        // The loader is hidden here too, so the spinner stops on an empty history or a failed
        // request as well as on success.
        loader_news.visibility = View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar close button is routed through onBackPressed so it records the same
        // analytics action and plays the same animation.
        onBackPressed()
        return true
    }
}
