/*
 * Disables the shifting animation of a BottomNavigationView. It uses reflection to set the private
 * mShiftingMode flag on the inner menu view, then turns off shifting on each item and re-applies
 * each item's checked state so the views redraw.
 */
package br.com.obtevo.golmob.utils

import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.util.Log

object BottomNavigationViewHelper {
    ///Remove default shift mode
    fun disableShiftMode(view: BottomNavigationView) {
        // This assumes the first child is the menu view. The cast sits outside the try, so a
        // different child type throws ClassCastException instead of being logged.
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            // The per-item loop runs only after the field write succeeded. If the lookup fails, no
            // item is touched.
            for (i in 0 until menuView.childCount) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShifting(false)
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked)
            }
        } catch (e: NoSuchFieldException) {
            // Both failures are only logged, and the view keeps its default shifting behaviour.
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field")
        } catch (e: IllegalAccessException) {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode")
        }

    }
}
