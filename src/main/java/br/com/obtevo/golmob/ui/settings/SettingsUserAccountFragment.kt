/*
 * Builds the account settings screen by inflating its layout and wiring each option to open its
 * own activity. Options are shown or hidden according to the stored plan's payment type and remote
 * config flags. The plan is read once each time the view is created. Logout first asks for
 * confirmation in a dialog, then clears the stored user and opens MainActivity.
 */
package br.com.obtevo.golmob.ui.settings

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.obtevo.R
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.ui.settings.changepayment.ChangePaymentActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.utils.RemoteConfigUtils

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class SettingsUserAccountFragment : Fragment() {

    companion object {
        fun newInstance(): SettingsUserAccountFragment = SettingsUserAccountFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_settings_user_config, container, false)

        view.find<TextView>(R.id.text_password).setOnClickListener { requireActivity().startActivity<ChangePasswordActivity>() }

        view.find<TextView>(R.id.text_edit).setOnClickListener { requireActivity().startActivity<EditUserActivity>() }

        view.find<TextView>(R.id.text_change_plan).setOnClickListener { requireActivity().startActivity<ChangePaymentActivity>() }

        view.find<TextView>(R.id.text_add_card).setOnClickListener { requireActivity().startActivity<WalletActivity>() }

        // This is null when no plan, payment plan or type is stored, and in that case both the
        // change-plan and add-card options are hidden.
        val paymentType = SharedPreferencesUtils.getUserPlan(requireContext())?.paymentPlan?.paymentType

        // Change plan is shown only for a known type other than "CREDIT" while the flag is on, so
        // a "CREDIT" plan hides it even when the flag is enabled.
        if (paymentType != null && paymentType != "CREDIT" && RemoteConfigUtils.isChangePlanEnabled())
            view.find<TextView>(R.id.text_change_plan).visibility = View.VISIBLE
        else
            view.find<TextView>(R.id.text_change_plan).visibility = View.GONE

        // Add card depends only on the type being exactly "CREDIT" and does not check remote
        // config.
        if (paymentType != null && paymentType == "CREDIT")
            view.find<TextView>(R.id.text_add_card).visibility = View.VISIBLE
        else
            view.find<TextView>(R.id.text_add_card).visibility = View.GONE

        if (RemoteConfigUtils.isPaymentHistoryEnabled()) {
            // The listener is attached only when the flag is on, so the hidden row never gets a
            // click handler.
            view.find<TextView>(R.id.text_payment_history).setOnClickListener { requireActivity().startActivity<PaymentHistoryActivity>() }
            view.find<TextView>(R.id.text_payment_history).visibility = View.VISIBLE
        } else view.find<TextView>(R.id.text_payment_history).visibility = View.GONE

        // The header needs both flags but not the payment type, so it can show while the
        // change-plan row is hidden.
        if (RemoteConfigUtils.isChangePlanEnabled() && RemoteConfigUtils.isPaymentHistoryEnabled()) view.find<TextView>(R.id.header_payment_history).visibility = View.VISIBLE
        else view.find<TextView>(R.id.header_payment_history).visibility = View.GONE

        view.find<TextView>(R.id.text_logout).setOnClickListener {

            AnaliticsUtils.trackAction(requireActivity(), "Configurações - Logout")

            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle("Fazer logout")
            builder.setMessage("Deseja fazer o logout?")
            // On confirm, the action is tracked, the stored user is cleared, the logged property
            // is set to "false", and then MainActivity is started.
            builder.setPositiveButton("SIM") { _, _ ->
                AnaliticsUtils.trackAction(requireActivity(), "Configurações - Confirmar Logout")
                SharedPreferencesUtils.cleanUser(requireActivity())
                AnaliticsUtils.logUserLoggedProperty(requireActivity(), "false")
                requireActivity().startActivity<MainActivity>()
            }
            // Cancelling only records the action and leaves the stored user in place.
            builder.setNegativeButton("NÃO") { _, _ -> AnaliticsUtils.trackAction(requireActivity(), "Configurações - Cancelar Logout") }
            builder.show()

        }

        return view
    }

}
