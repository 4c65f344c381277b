/*
 * Inflates the contact page and wires three click handlers that compose emails through EmailUtils,
 * using the host activity as context. The first handler sends to whatever address the mail view
 * displays, with an empty subject and body. The other two use fixed recipients and a subject built
 * from the app name. newInstance only wraps the no-argument constructor.
 */
package br.com.obtevo.golmob.ui.settings

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.obtevo.R
import br.com.obtevo.golmob.utils.EmailUtils

import kotlinx.android.synthetic.main.fragment_settings_contact.view.*

class SettingsContactFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_contact, container, false)

        view.text_mail.setOnClickListener({
            val mailView = view.text_mail
            // requireActivity throws if the fragment is not attached when the click arrives.
            EmailUtils.sendEmail(mailView.text.toString(), "", "", null, requireActivity())
        })

        view.text_mail_aix.setOnClickListener({
            val name = getString(R.string.app_name)
            EmailUtils.sendEmail("contact@sample.example", "Fale conosco: " + name, "\n\n\n" + name + "(1.2.0)", null, requireActivity())
        })

        view.text_report_problem.setOnClickListener({
            val appName = getString(R.string.app_name)
            EmailUtils.sendEmail("support@sample.example", "Problema App - " + appName + "(1.2.0)", "Por favor, detalhe o que aconteceu:\n\n\n\n\n", null, requireActivity())
        })

        return view
    }

    companion object {
        fun newInstance(): SettingsContactFragment {
            return SettingsContactFragment()
        }
    }

}
