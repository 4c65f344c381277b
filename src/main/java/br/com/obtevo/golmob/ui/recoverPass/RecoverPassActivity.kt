/*
 * Shows a password recovery screen for an email passed in by the previous screen, displays that
 * email masked, and hands the request to RecoverPassPresenter. Tapping the button opens a blocking
 * progress dialog before calling the presenter, which later calls back passRecovered or
 * showMessage. Both callbacks dismiss that dialog, so they rely on the button having been tapped
 * first. A second link offers to email the club instead.
 */
package br.com.obtevo.golmob.ui.recoverPass

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import br.com.obtevo.R
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.EmailUtils
import br.com.obtevo.golmob.utils.LayoutUtils

class RecoverPassActivity: AppCompatActivity(), RecoverPassContract.View {
    lateinit var presenter: RecoverPassPresenter
    lateinit var progressDialog: ProgressDialog
    /**
     * Stays empty when the intent carries no email; the mask is then skipped, but the empty value
     * is still sent on tap.
     */
    var userEmail: String = ""

    //region Override Functions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //load layout
        setContentView(R.layout.activity_recover_pass)

        LayoutUtils.setupToolbar(this, findViewById<Toolbar>(R.id.toolbar), "RECUPERAR SENHA", true)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)

        //get data from last activity
        userEmail = intent.getStringExtra("email") ?: ""

        //initialize presenter
        presenter = RecoverPassPresenter(this, this)

        //set description text with a masked email
        if (userEmail != "") {
            var index = userEmail.indexOf("@")
            if (index != -1) {
                var domain = userEmail.substring(index)
                var mask = userEmail[0].toString() + "******" + userEmail[index-1] + domain
                var description = "Enviaremos as instruções de recuperação de senha para o email " + mask + "."

                findViewById<TextView>(R.id.text_recover_password).text = description
            }
        }

        //set listener
        findViewById<Button>(R.id.btn_recover).setOnClickListener{
            // Assigned here rather than in onCreate; the presenter's callbacks dismiss it, so this
            // lateinit field must be set before they run.
            progressDialog = ProgressDialog.show(this, "", "Carregando", true)

            presenter.recoverPass(userEmail)
        }

        findViewById<TextView>(R.id.txt_not_my_email).setOnClickListener{
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Email incorreto")
            builder.setMessage("Em caso de dificuldades com a recuperação de senha, por favor entre em contato com o clube.")
            builder.setNeutralButton("Enviar email para o clube") { dialog, which ->
                val teamName = getString(R.string.team_name)
                val teamEmail = getString(R.string.team_email)

                // The subject carries the team name from resources, and the body starts with a
                // prompt asking for details.
                EmailUtils.sendEmail(teamEmail, "Recuperação de senha - $teamName", "Por favor, detalhe o que aconteceu: \n\n",  "support@mail.example", this)
            }
            builder.setNegativeButton("Cancelar") { dialog, which ->  }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        AnaliticsUtils.trackScreen(this, "Recuperar Senha")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.no_change, R.anim.slide_down_info)
    }
    //endregion

    //region Override Functions
    override fun passRecovered() {
        // Calls the base back handling directly, so the slide-down transition from this class's
        // onBackPressed is not applied when closing after success.
        super.onBackPressed()
        progressDialog.dismiss()

        AnaliticsUtils.trackAction(this, "Recuperar Senha")

        Toast.makeText(this, "Enviado email para recuperação de senha", Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(title: String, message: String) {
        progressDialog.dismiss()

        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setNeutralButton("OK") { dialog, which ->  }
        val dialog: AlertDialog = builder.create()
        dialog.show()

        // The same message appears both in the dialog and as a toast.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
    //endregion
}
