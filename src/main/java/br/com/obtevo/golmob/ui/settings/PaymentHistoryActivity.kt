/*
 * Shows the user's payment history. onCreate builds a PaymentHistoryPresenter with this activity
 * as its view and asks it for the history, and the presenter answers through either
 * showPaymentHistory or showMessage. Both callbacks hide the loader; the list path fills the
 * RecyclerView with a PaymentHistoryAdapter, and the message path shows the error text.
 */
package br.com.obtevo.golmob.ui.settings

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.PaymentHistoryAdapter
import br.com.obtevo.golmob.models.golmob.Billing
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import kotlinx.android.synthetic.main.activity_payment_history.*

class PaymentHistoryActivity : AppCompatActivity(), PaymentHistoryContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_history)
        LayoutUtils.setupToolbar(this, toolbar, "HISTÓRICO E PAGAMENTOS", false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_fechar)
        // The presenter lives only in this local; it calls back before getPaymentHistory returns,
        // because it reads its data from shared preferences.
        val presenter = PaymentHistoryPresenter(this, this)
        presenter.getPaymentHistory()
    }

    override fun onResume() {
        AnaliticsUtils.trackScreen(this, "Histórico de Pagamento")
        super.onResume()
    }

    override fun onBackPressed() {
        AnaliticsUtils.trackAction(this, "Histórico de Pagamento - Fechar")
        super.onBackPressed()
        // Applied after super.onBackPressed so the closing screen slides down instead of using the
        // default exit animation.
        this.overridePendingTransition(R.anim.no_change, R.anim.slide_down_info)
    }

    override fun showPaymentHistory(paymentHistoryList: MutableList<Billing>) {
        loader_news.visibility = View.GONE
        recyclerview_payment_history.setHasFixedSize(true)
        recyclerview_payment_history.layoutManager = LinearLayoutManager(this)
        recyclerview_payment_history.adapter = PaymentHistoryAdapter(this, paymentHistoryList)
    }

    override fun showMessage(message: String) {
        with(text_error_news) {
            text = message
            visibility = View.VISIBLE
        }

        loader_news.visibility = View.GONE

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
