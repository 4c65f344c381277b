/*
 * Hides an activity's soft keyboard through the input method manager, using the focused view's
 * window token; with no focused view it does nothing.
 */
package br.com.obtevo.golmob.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    fun hideSoftKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
