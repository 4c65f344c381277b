/*
 * Splash screen that picks its layout from the team id resource. After 1.5 seconds it closes
 * itself and opens MainActivity. The delayed task is posted on a Handler created with the
 * activity, and onDestroy clears it.
 */
package br.com.obtevo.golmob.ui.splash

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import br.com.obtevo.R
import br.com.obtevo.golmob.ui.main.MainActivity
import org.jetbrains.anko.startActivity

class SplashscreenActivity : AppCompatActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The no-logo layout is used only when the team_id_release string equals "48". Any other
        // value gets the default splash layout.
        if (applicationContext.resources.getString(R.string.team_id_release) == "48") {
            setContentView(R.layout.activity_splashscreen_no_logo)
        } else {
            setContentView(R.layout.activity_splashscreen)
        }
        handler.postDelayed( {
            // Finishing before starting the main screen takes the splash off the back stack, so
            // Back from MainActivity does not return here.
            finish()
            startActivity<MainActivity>()
        }, 1500L)
    }

    /**
     * Leaving the splash (back) drops the pending hand-over, so the main screen does not open after it.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }


}
