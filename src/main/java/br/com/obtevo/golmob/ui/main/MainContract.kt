/*
 * Defines the main screen's view and a presenter that sets a menu item's badge.
 */
package br.com.obtevo.golmob.ui.main

import android.view.MenuItem

interface MainContract {
    interface View {
        fun showUpdateDialog()
    }

    interface Presenter {
        fun updatePushBadge(menuItem: MenuItem)
    }
}
