/*
 * Shows a card that slides up over a full-screen background, filled with the stored plan name or a
 * fallback message and a title taken from the launching intent. Sizing and animation wait for a
 * one-shot global layout callback, because the background's height is only known after layout.
 * Tapping the background or the OK button closes the screen with a fade.
 */
package br.com.obtevo.ui.association.user

import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import br.com.obtevo.R
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

import kotlinx.android.synthetic.main.activity_user_info_alert.*

class UserAlertActivity : AppCompatActivity() {

   override fun onCreate(savedInstanceState: Bundle?) {

      super.onCreate(savedInstanceState)

      // Below API 26 the screen is locked to portrait; on API 26 and later the requested
      // orientation is not set here.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      }

      setContentView(R.layout.activity_user_info_alert)

      val displayMetrics = Resources.getSystem().displayMetrics
      val height = displayMetrics.heightPixels

      var cardHeight = 0

      val background = findViewById<LinearLayout>(R.id.background)
      background.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
         override fun onGlobalLayout() {

            val userPlan = SharedPreferencesUtils.getUserPlan(applicationContext)
            if (userPlan != null) {
               infoTextView.text = userPlan.plan.name
            } else {
               infoTextView.text = "Não foi possível carregar os dados do plano. Tente novamente mais tarde."
            }

            // Removing the listener first makes the positioning and animation run once; otherwise
            // each later layout pass would reset the margin and restart the slide.
            background.viewTreeObserver.removeGlobalOnLayoutListener(this)

            val params = cardview.layoutParams as LinearLayout.LayoutParams
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT

            cardHeight = LayoutUtils.dpToPx(220)

            // The card starts with its top cardHeight above the background's bottom edge, so a
            // card of about that height sits at the very bottom.
            params.topMargin = background.height - cardHeight

            cardview.layoutParams = params
            cardview.visibility = View.VISIBLE

            top.text = intent.getStringExtra("planName")

            // Moves the card up so its top ends 20dp below the background's top. For example, with
            // a 1800px background and a 600px card, topMargin is 1200, and if 20dp is 60px the
            // shift is -1140, ending at 60px.
            cardview.animate().translationY((-(background.height - cardHeight - LayoutUtils.dpToPx(20))).toFloat()).setDuration(1000).start()
         }
      })

      background.setOnClickListener { onBackPressed() }

      btn_ok.setOnClickListener { onBackPressed() }
   }

   // The fade replaces the default exit transition on every close path, including both click
   // listeners.
   override fun finish() {
      super.finish()
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
   }
}
