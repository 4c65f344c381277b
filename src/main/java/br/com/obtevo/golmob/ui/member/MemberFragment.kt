/*
 * Shows the membership screen, switching between a join-or-login panel and a digital member card
 * built from the user and plan stored in shared preferences. onCreateView inflates the layout once
 * and wires click listeners that log an analytics action and open other activities. onResume
 * re-reads the stored user and plan on every resume, so returning from login, plans or settings
 * refreshes which panel is visible. When the payment status is EM_DIA, the card shows a real QR
 * code and the window is marked secure. onPause clears that flag, so the two callbacks must stay
 * paired. The host must be MainActivity, because the toolbar calls cast to it.
 */
package br.com.obtevo.golmob.ui.member

import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import br.com.obtevo.R
import br.com.obtevo.golmob.ui.association.plans.PlansActivity
import br.com.obtevo.golmob.ui.login.NewLoginActivity
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.ui.settings.EditUserActivity
import br.com.obtevo.golmob.ui.settings.SegmentedSettingsActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.MaskEditUtil
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.ui.association.user.UserAlertActivity
import br.com.obtevo.utils.BenefitsUtils

import com.squareup.picasso.Picasso

import java.io.File

import net.glxn.qrgen.android.QRCode

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class MemberFragment : Fragment() {
    companion object {
        fun newInstance(): MemberFragment = MemberFragment()
    }

    /**
     * Assigned in onCreateView and read in onResume, which the fragment lifecycle runs afterwards,
     * so it is initialised by the time onResume uses it.
     */
    lateinit var mView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_member, container, false)
        // fit() makes Picasso wait until the ImageView is measured, then scale and crop the
        // background to its exact size.
        Picasso.get().load(R.drawable.img_foto_bg).fit().centerCrop().into(mView.find<ImageView>(R.id.img_bg))
        mView.find<Button>(R.id.btn_enter).setOnClickListener {
            AnaliticsUtils.trackAction(requireActivity(), "Sócio - Associe-se")
            AnaliticsUtils.trackSignupFunnelBegin(requireActivity())
            requireContext().startActivity<PlansActivity>()
        }
        mView.find<Button>(R.id.btn_register).setOnClickListener {
            AnaliticsUtils.trackAction(requireActivity(), "Sócio - Login")
            // Passes the extra "next" = "back" to the login screen, then replaces the default
            // transition with a slide-up that leaves this screen unchanged underneath.
            requireContext().startActivity<NewLoginActivity>("next" to "back")
            requireActivity().overridePendingTransition(R.anim.slide_up_info, R.anim.no_change)
        }

        mView.find<ImageView>(R.id.img_settings_logged).setOnClickListener {
            AnaliticsUtils.trackAction(requireActivity(), "Sócio - Configurações")
            requireContext().startActivity<SegmentedSettingsActivity>()

        }
        mView.find<ImageView>(R.id.img_info).setOnClickListener {
            // The alert opens only when a stored plan exists and its plan field is non-null.
            val userPlan = SharedPreferencesUtils.getUserPlan(requireContext())
            if (userPlan?.plan != null) {
                requireContext().startActivity<UserAlertActivity>("planName" to userPlan.plan.name)
            }
            requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        // The button and the text view below open the same screen. onResume toggles btn_benefits
        // only in the logged-out branch and benefits_text_view only in the logged-in one.
        mView.find<Button>(R.id.btn_benefits).setOnClickListener {
            AnaliticsUtils.trackAction(requireActivity(), "Sócio - Benefícios")
            requireContext().startActivity<BenefitsActivity>()
        }
        mView.find<TextView>(R.id.benefits_text_view).setOnClickListener {
            AnaliticsUtils.trackAction(requireActivity(), "Sócio - Benefícios")
            requireContext().startActivity<BenefitsActivity>()
        }



        return mView
    }

    override fun onResume() {
        super.onResume()
        val user = SharedPreferencesUtils.getUser(requireContext())
        // No stored user means the join-or-login panel. The benefits button there depends on
        // BenefitsUtils.shouldDisplayBenefits.
        if (user == null) {
            (activity as MainActivity).showToolbar("Sócio")
            mView.findViewById<View>(R.id.include_member_logged)!!.setVisibility(View.GONE)
            mView.findViewById<View>(R.id.include_member_not_logged)!!.setVisibility(View.VISIBLE)
            (activity as MainActivity).showToolbar("Sócio", true)
            AnaliticsUtils.trackScreen(requireActivity(), "Sócio - Seja Sócio")
            if (BenefitsUtils.shouldDisplayBenefits(requireContext())) {
                val benefitsButton = mView.findViewById<Button>(R.id.btn_benefits)
                // OR-ing in the underline flag keeps the existing paint flags, so repeating this
                // on every resume changes nothing further.
                benefitsButton.setPaintFlags(benefitsButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
                benefitsButton.setVisibility(View.VISIBLE)
            } else {
                mView.findViewById<Button>(R.id.btn_benefits).setVisibility(View.GONE)
            }
        } else {
            // The settings icon is tinted with the primary colour only when the release team id
            // resource equals one of these two specific values.
            val baseId: String = requireContext().resources.getString(R.string.team_id_release)
            if (baseId == "26" || baseId == "37") {
                val imgSettings = mView.findViewById<ImageView>(R.id.img_settings_logged)
                imgSettings.setColorFilter(requireContext().resources.getColor(R.color.colorPrimary))
            }
            if (BenefitsUtils.shouldDisplayBenefits(requireContext())) {
                val benefitsTextView = mView.findViewById<TextView>(R.id.benefits_text_view)
                benefitsTextView.setVisibility(View.VISIBLE)
                benefitsTextView.setPaintFlags(benefitsTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
            } else {
                mView.findViewById<TextView>(R.id.benefits_text_view).setVisibility(View.GONE)
            }
            // clearAnimation before startAnimation restarts the pulse from its first frame on each
            // resume, instead of leaving an earlier run in place.
            val pulse = AnimationUtils.loadAnimation(context, R.anim.pulse)
            mView.findViewById<ImageView>(R.id.img_logo).clearAnimation()
            mView.findViewById<ImageView>(R.id.img_logo).startAnimation(pulse)
            // A user without a stored plan takes the else branch at the end and sees the join
            // panel. That branch leaves the benefits button as it is.
            val userPlan = SharedPreferencesUtils.getUserPlan(requireContext())
            if (userPlan != null) {
                mView.findViewById<View>(R.id.include_member_logged)!!.setVisibility(View.VISIBLE)
                mView.findViewById<View>(R.id.include_member_not_logged)!!.setVisibility(View.GONE)
                mView.find<TextView>(R.id.text_plan).setText(userPlan.plan.name)
                mView.find<TextView>(R.id.text_name).setText(user.name)
                // The CPF/CNPJ string is formatted by MaskEditUtil before the "CPF: " prefix is
                // added.
                mView.find<TextView>(R.id.text_cpf).setText("CPF: ${MaskEditUtil.maskCpf(user.cpfCnpj)}")
                val number = userPlan.idCard.number
                // With a null status, the QR image, its alpha and the message are not touched, so
                // they keep their layout defaults or whatever an earlier resume set.
                if (userPlan.paymentStatus != null) {
                    when (userPlan.paymentStatus) {
                        "EM_DIA" -> {
                            mView.find<TextView>(R.id.text_invalid_qr).setVisibility(View.GONE)
                            // Renders the card number as a QR image file, which Picasso then loads
                            // like any other file.
                            val file: File = QRCode
                                .from(number)
                                .file()
                            Picasso.get().load(file).fit().centerCrop().into(mView.find<ImageView>(R.id.img_qrcode))
                            mView.find<ImageView>(R.id.img_qrcode).setAlpha(1F)
                            // Marks the window secure only for the valid card. onPause clears the
                            // flag again, so other screens of the activity are not affected.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // Block screenshots while the valid membership card is shown
                                requireActivity().window.setFlags(
                                    WindowManager.LayoutParams.FLAG_SECURE,
                                    WindowManager.LayoutParams.FLAG_SECURE
                                )
                            }
                        }
                        else -> {
                            // For any status other than EM_DIA, the message depends first on the
                            // payment type and then on the status. CREDIT or BANKSLIP with
                            // ATRASADO show the overdue text. Other statuses show a waiting-time
                            // notice. Unknown types show the invoice-problem text.
                            mView.find<TextView>(R.id.text_invalid_qr).setVisibility(View.VISIBLE)
                            when(userPlan.paymentPlan.paymentType) {
                                "CREDIT" -> {
                                    when(userPlan.paymentStatus) {
                                        "ATRASADO" -> {
                                            mView.find<TextView>(R.id.text_invalid_qr).text = "O pagamento está atrasado. Regularize o seu pagamento para ter acesso aos benefícios do seu plano!"
                                        }
                                        else -> {
                                            mView.find<TextView>(R.id.text_invalid_qr).text = "Pagamentos em Carta\u0303o de Cre\u0301dito demoram ate\u0301 10 minutos para liberar a carteirinha."
                                        }
                                    }
                                }
                                "BANKSLIP" -> {
                                    when(userPlan.paymentStatus) {
                                        "ATRASADO" -> {
                                            mView.find<TextView>(R.id.text_invalid_qr).text = "O pagamento está atrasado. Regularize o seu pagamento para ter acesso aos benefícios do seu plano!"
                                        }
                                        else -> {
                                            val text = "Pagamentos em Boleto demoram ate\u0301 2 dias u\u0301teis para liberar a carteirinha."
                                            val spanText: Spannable = SpannableStringBuilder(text)
                                            // Bold the waiting period
                                            spanText.setSpan(
                                                StyleSpan(Typeface.BOLD),
                                                33,
                                                47,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            mView.find<TextView>(R.id.text_invalid_qr).text = spanText
                                        }
                                    }
                                }
                                else -> {
                                    val text = "Ocorreu um problema com a sua fatura. Por favor, entre em contato com o clube."
                                    mView.find<TextView>(R.id.text_invalid_qr).text = text
                                }
                            }

                            // The placeholder QR is drawn at 0.35 alpha, so the card looks
                            // disabled next to the message.
                            Picasso.get().load(R.drawable.qrcode_fake).fit().centerCrop()
                                .into(mView.find<ImageView>(R.id.img_qrcode))
                            mView.find<ImageView>(R.id.img_qrcode).setAlpha(0.35F)
                        }
                    }
                }
                (activity as MainActivity).hideToolbar()
                AnaliticsUtils.trackScreen(requireActivity(), "Sócio - Carteirinha")
                // Any email containing "contato+" makes this dialog appear on every resume until
                // the stored email changes.
                if (user.email!!.contains("contato+")) {
                    val emailDialog = AlertDialog.Builder(requireContext())
                    emailDialog.setTitle("Email não cadastrado")
                    emailDialog.setMessage("Você precisa cadastrar seu e-mail para receber o boleto de pagamento e começar a aproveitar as vantagens do seu plano.")
                    emailDialog.setPositiveButton("EDITAR DADOS") { _, _ ->
                        val intent =
                            Intent(context, EditUserActivity::class.java)
                        // Opens the edit screen with SHOULD_HIDE_EMAIL set to true.
                        intent.putExtra("SHOULD_HIDE_EMAIL", true)
                        requireContext().startActivity(intent)
                    }
                    emailDialog.show()
                }
            } else {
                (activity as MainActivity).showToolbar("Sócio")
                mView.findViewById<View>(R.id.include_member_logged)!!.setVisibility(View.GONE)
                mView.findViewById<View>(R.id.include_member_not_logged)!!.setVisibility(View.VISIBLE)
                AnaliticsUtils.trackScreen(requireActivity(), "Sócio - Seja Sócio")
            }
        }
    }

    /**
     * Clears FLAG_SECURE on every pause. Clearing a bit that is not set leaves the window flags as
     * they were, so this needs no status check.
     */
    override fun onPause() {
        super.onPause()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
