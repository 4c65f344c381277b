/*
 * Builds the settings screen, where each text view gets a click handler that opens another
 * activity, composes an email through EmailUtils, dials the displayed phone number, or logs the
 * user out after a confirmation dialog. Whether the mail row and the account layout are visible is
 * decided once in onCreate, from the mail view's text and from whether SharedPreferencesUtils
 * returns a stored user. Analytics events go through AnaliticsUtils on resume, on back press and
 * at each step of the logout dialog.
 */
package br.com.obtevo.golmob.ui.settings

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Toast

import br.com.obtevo.R
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.EmailUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.utils.PushUtils

import kotlinx.android.synthetic.main.activity_settings.*

import org.jetbrains.anko.email
import org.jetbrains.anko.intentFor

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        LayoutUtils.setupToolbar(this, toolbar, "CONFIGURAÇÕES", true)

        val debugInfoView = textview_debug_info
        // The debug info view is hidden unconditionally, and nothing here ever makes it visible
        // again.
        debugInfoView.visibility = View.GONE

        text_report_problem.setOnClickListener({
            val appName = getString(R.string.app_name)
            // The subject is built from the app_name string resource, so it follows the localized
            // app name.
            EmailUtils.sendEmail("support@sample.example", "Problema App - " + appName + "(1.2.0)", "Por favor, detalhe o que aconteceu:\n\n\n\n\n", null, this)
        })

        text_password.setOnClickListener({
            val intent = intentFor<ChangePasswordActivity>()
            startActivity(intent)
        })

        text_edit.setOnClickListener({
            val intent = intentFor<EditUserActivity>()
            startActivity(intent)
        })

        text_payment_history.setOnClickListener({
            val intent = intentFor<PaymentHistoryActivity>()
            startActivity(intent)
        })

        text_logout.setOnClickListener({
            AnaliticsUtils.trackAction(this, "Configurações - Logout")

            val builder = AlertDialog.Builder(this@SettingsActivity)
            builder.setTitle("Fazer logout")
            builder.setMessage("Deseja fazer o logout?")
            // Only the positive button changes state: it clears the stored user, calls
            // PushUtils.setID, sets the logged-user analytics property to "false", and then
            // restarts MainActivity.
            builder.setPositiveButton("SIM") { _: DialogInterface, _: Int ->
                AnaliticsUtils.trackAction(this, "Configurações - Confirmar Logout")

                SharedPreferencesUtils.cleanUser(this)
                PushUtils.setID(this)
                AnaliticsUtils.logUserLoggedProperty(this, "false")

                // NEW_TASK together with CLEAR_TASK discards this activity and the whole back
                // stack, so pressing back after logout cannot return to settings.
                val intent = intentFor<MainActivity>()
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
            builder.setNegativeButton("NÃO") { _: DialogInterface, _: Int ->
                AnaliticsUtils.trackAction(this, "Configurações - Cancelar Logout")
            }
            builder.show()
        })

        text_fone.setOnClickListener({
            val phoneView = text_fone
            // Only spaces, dashes and parentheses are removed, so "(11) 1234-5678" becomes
            // "1112345678"; any other character passes unchanged into the tel: URI.
            val phone_number = phoneView.text.toString().replace(" ","").replace("-","").replace("(","").replace(")","")
            try {
                val call_to_phone_number = Intent(Intent.ACTION_CALL)
                call_to_phone_number.data = Uri.parse("tel:"+phone_number)

                // ACTION_CALL needs the CALL_PHONE runtime permission. When it is missing, this
                // tap only requests it and places no call, so the user must tap again after
                // granting it.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                       != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 10)

                } else {
                   try {
                       startActivity(call_to_phone_number)
                   } catch (exe_no_act_found_call_phone: ActivityNotFoundException) {
                       Toast.makeText(applicationContext,
                               "yourActivity is not founded", Toast.LENGTH_SHORT)
                               .show()
                   }
                }
            } catch (ex: ActivityNotFoundException) {
                Log.e("Calling a Phone Number", "Call failed", ex)
            }
        })

        // The mail row is clickable only when its layout text is non-empty; an empty text hides
        // the row instead. This is checked once at creation.
        if (text_mail.text.toString().count() > 0) {
            text_mail.setOnClickListener({
                val address = text_mail.text.toString()
                email(address)
            })
        } else {
            text_mail.visibility = View.GONE
        }

        text_mail_aix.setOnClickListener({
            val name = getString(R.string.app_name)
            val contactMailView = text_mail_aix
            // The recipient is whatever text the view displays, and the body ends with the app
            // name.
            EmailUtils.sendEmail(contactMailView.text.toString(), "Fale conosco: " + name, "\n\n\n" + name + "(1.2.0)", null, this)
        })

        // Account options appear only when a user is stored. Because this runs only in onCreate, a
        // login or logout made elsewhere is not reflected until the activity is recreated.
        if (SharedPreferencesUtils.getUser(this) == null) {
            layout_acount.visibility = View.GONE
        } else {
            layout_acount.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        AnaliticsUtils.trackScreen(this, "Usuário - Configuraçõe")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The tracking call runs after super.onBackPressed(), which may already have started
        // finishing the activity.
        AnaliticsUtils.trackAction(this, "Configurações - Voltar")
    }

}
