/*
 * Shows the user's saved payment cards and lets them pick a main card or delete one, passing each
 * request to WalletPresenter and receiving results through the WalletContract.View callbacks. Each
 * resume calls reloadCards, which shows a loading dialog and asks the presenter for cards.
 * showCards or showErrorMessage then dismisses that dialog. The card actions first ask for
 * confirmation, then show the loader before calling the presenter.
 */
package br.com.obtevo.golmob.ui.settings

import android.app.ProgressDialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import android.widget.Toast
import br.com.obtevo.R
import br.com.obtevo.adapters.WalletAdapter
import br.com.obtevo.golmob.models.golmob.AIXCardRes
import br.com.obtevo.golmob.utils.LayoutUtils

class WalletActivity : AppCompatActivity(), WalletContract.View {

    lateinit var mPresenter: WalletPresenter
    lateinit var progressDialog: ProgressDialog
    lateinit var cardsAdapter: WalletAdapter
    lateinit var bottomSheet: BottomSheetDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        LayoutUtils.setupToolbar(this, findViewById<Toolbar>(R.id.toolbar), "MEUS CARTÕES", true)
        mPresenter = WalletPresenter(this, this)

    }

    override fun showCards(cardList: List<AIXCardRes>) {
        // The loader may never have been shown, and dismissing an unassigned lateinit would throw
        // UninitializedPropertyAccessException, so the callbacks check first.
        if (::progressDialog.isInitialized) {
            progressDialog.dismiss()
        }
        // Each call builds a new adapter, so the shown list is fully replaced rather than merged.
        cardsAdapter = WalletAdapter(cardList, this)
        findViewById<RecyclerView>(R.id.recyclerview_table).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerview_table).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview_table).adapter = cardsAdapter
    }

    /**
     * Builds a fresh sheet on every call and keeps it in bottomSheet so that reloadCards can close
     * it.
     */
    fun showBottomSheet(card: AIXCardRes) {
        bottomSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_dialog, null)
        bottomSheet.setContentView(view)
        bottomSheet.findViewById<LinearLayout>(R.id.fragment_history_bottom_sheet_edit).setOnClickListener {
            val builder = AlertDialog.Builder(this@WalletActivity)
            builder.setTitle("Trocar cartão principal")
            builder.setMessage("Deseja escolher o cartão ${card.number} como o atual meio de pagamento?")
            builder.setPositiveButton("SIM") { _, _ ->
                showLoader()
                mPresenter.pickMainCard(card)
            }

            builder.setNegativeButton("NÃO") { _, _ -> }
            builder.show()
        }
        bottomSheet.findViewById<LinearLayout>(R.id.fragment_history_bottom_sheet_delete).setOnClickListener {
            val builder = AlertDialog.Builder(this@WalletActivity)
            builder.setTitle("Remover cartão")
            builder.setMessage("Deseja remover o cartão ${card.number} de sua conta?")
            builder.setPositiveButton("SIM") { _, _ ->
                showLoader()
                mPresenter.deleteCard(card)
            }

            builder.setNegativeButton("NÃO") { _, _ -> }
            builder.show()
        }

        bottomSheet.show()
    }

    override fun reloadCards() {
        // This covers a call that arrives before onCreate has assigned the presenter.
        if (!::mPresenter.isInitialized) {
            mPresenter = WalletPresenter(this, this)
        }
        if (::progressDialog.isInitialized) {
            progressDialog.dismiss()
        }
        if (::bottomSheet.isInitialized) {
            bottomSheet.dismiss()
        }
        // showLoader overwrites progressDialog, so any earlier dialog must be dismissed first or
        // it could no longer be reached.
        showLoader()
        mPresenter.getCards()

    }

    internal fun showLoader() {
        progressDialog = ProgressDialog.show(this, "",
                "Carregando", true)
    }

    override fun showErrorMessage(message: String) {
        if (::progressDialog.isInitialized) {
            progressDialog.dismiss()
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showSuccessMessage(message: String) {
    }

    override fun onResume() {
        super.onResume()
        // onResume follows onCreate and also runs on each return to the screen, so the cards are
        // fetched again every time.
        reloadCards()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
