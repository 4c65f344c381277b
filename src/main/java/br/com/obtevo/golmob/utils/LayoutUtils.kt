package br.com.obtevo.golmob.utils

import android.content.res.Resources
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

object LayoutUtils {

    /**
     * Makes the toolbar the activity's action bar with the given title. Its up or close icon
     * closes the screen through onBackPressed, as the screens that override onSupportNavigateUp do.
     */
    fun setupToolbar(activity: AppCompatActivity, toolbar: Toolbar, title: String, showHomeAsUp: Boolean) {
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.title = title
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(showHomeAsUp)
        toolbar.setNavigationOnClickListener { activity.onBackPressed() }
    }

    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
}
