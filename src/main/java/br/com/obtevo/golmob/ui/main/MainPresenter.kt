/*
 * Sets the notification menu item's icon from the count stored under "push" in the default shared
 * preferences: a positive count gets a badged icon, anything else a plain notifications icon.
 */
package br.com.obtevo.golmob.ui.main

import android.content.Context
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.view.MenuItem

import br.com.obtevo.R

import com.minibugdev.drawablebadge.BadgePosition
import com.minibugdev.drawablebadge.DrawableBadge

class MainPresenter(val context: Context, val view: MainContract.View) : MainContract.Presenter {

    override fun updatePushBadge(menuItem: MenuItem) {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val push = sharedPrefs.getInt("push", 0)

        // Zero, a missing key (read as 0) or a negative value all get the plain icon; for example,
        // push = 3 draws a badge showing 3.
        if (push > 0){
            // A new builder is made on each call, and maximumCounter(99) caps the number the badge
            // shows.
            val drawableBadge = DrawableBadge.Builder(context)
                    .drawableResId(R.drawable.ic_notificacao_on)
                    .badgeColor(R.color.verde_1)
                    .badgeSize(R.dimen.badge_size)
                    .badgePosition(BadgePosition.TOP_RIGHT)
                    .textColor(R.color.md_white_1000)
                    .showBorder(false)
                    .maximumCounter(99)
                    .build()

            menuItem.icon = drawableBadge.get(push)

        } else {
            menuItem.icon = ContextCompat.getDrawable(context, R.drawable.ic_notifications_none_white_24dp)
        }
    }
}
