/*
 * Opens the user's mail app through a chooser. It builds a mailto URI with the address, subject,
 * body and optional blind copy. When no app can take the intent, it shows a toast.
 */
package br.com.obtevo.golmob.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import br.com.obtevo.App

class EmailUtils {

    companion object {
        fun sendEmail (email: String, subject: String, body: String, cco : String? = null, activity: Activity) {

            val intent = Intent(Intent.ACTION_SENDTO)
            // Each part is passed through Uri.encode, so characters such as & or ? in the subject
            // or body cannot break the query string.
            var uri = "mailto:" + Uri.encode(email) + "?subject=" + Uri.encode(subject)+ "&body=" + Uri.encode(body)
            if (cco != null) {
                uri += "&bcc="
                uri += Uri.encode(cco)
            }
            intent.data = Uri.parse(uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                activity.startActivity(Intent.createChooser(intent, "Escolha o aplicativo de email a ser utilizado:"), null)
            } catch (ex: ActivityNotFoundException) {

                // The toast uses App.context rather than the activity, so it does not rely on the
                // activity still being shown.
                Toast.makeText(App.context, "Não foi possível criar o email.", Toast.LENGTH_LONG).show()

            }
        }
    }
}
