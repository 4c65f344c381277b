/*
 * Shows the user's payment cards in a RecyclerView, followed by one extra row for adding a new
 * card. getItemCount reports one row more than the list holds. onBindViewHolder checks whether the
 * position is that trailing row and, if so, passes a null card. WalletVH then turns the same
 * item_wallet layout into either the add entry or a card row with a brand icon and favorite
 * marking. Taps go back to the WalletActivity: the add row starts ChangePaymentCardActivity, and a
 * non-favorite card opens the activity's bottom sheet. Rows are recycled, so each branch resets
 * the visibility, compound drawable and click listener it depends on.
 */
package br.com.obtevo.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.AIXCardRes
import br.com.obtevo.golmob.ui.settings.WalletActivity

import org.jetbrains.anko.startActivity
import br.com.obtevo.golmob.ui.settings.changepayment.ChangePaymentCardActivity

/**
 * Positions 0 to cards.size - 1 map straight onto cards, and position cards.size is the add row.
 */
class WalletAdapter(private val cards: List<AIXCardRes>, val activity: WalletActivity) : RecyclerView.Adapter<WalletAdapter.WalletVH>(){
    override fun getItemCount(): Int {
        // The + 1 makes room for the add row, so an empty card list still shows a single row: the
        // add entry.
        return cards.size + 1
    }

    override fun onBindViewHolder(holder: WalletVH, position: Int) {
        // The extra last row is the "add card" entry
        val addCardRow = position == itemCount - 1

          // For example, with 2 cards itemCount is 3: positions 0 and 1 bind cards[0] and
          // cards[1], and position 2 gets null with addCardRow true. Reading cards[2] there would
          // throw.
          holder.bindView(if (addCardRow) null else cards[position], addCardRow, activity)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletVH {
        return WalletVH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_wallet,
                parent,
                false
            )
        )
    }

    class WalletVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * When called from onBindViewHolder, card is null only when lastPosition is true.
         */
        fun bindView(card : AIXCardRes?, lastPosition : Boolean, activity : WalletActivity) {
            if(lastPosition) {
                itemView.findViewById<TextView>(R.id.text_card_wallet).text = "Adicionar cartão"
                // Removes a check drawable that a favorite card may have left on this recycled
                // view.
                itemView.findViewById<TextView>(R.id.text_card_wallet).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                itemView.findViewById<TextView>(R.id.text_card_wallet).setOnClickListener {
                    // Anko's startActivity puts changePlan = false into the launch intent as an
                    // extra.
                    activity.startActivity<ChangePaymentCardActivity>("changePlan" to false)
                }
                itemView.findViewById<ImageView>(R.id.card_image).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.imageView5).visibility = View.GONE
            } else {
                // Falls back to empty text so a null card never leaves the previous row's number
                // showing.
                itemView.findViewById<TextView>(R.id.text_card_wallet).text = card?.number ?: ""
                itemView.findViewById<ImageView>(R.id.imageView5).visibility = View.VISIBLE
                if(card != null) {
                    itemView.findViewById<ImageView>(R.id.card_image).visibility = View.VISIBLE
                    // Brands are matched as exact, case-sensitive strings; any other value hides
                    // the icon.
                    when(card.brand){
                        "MASTER" -> itemView.findViewById<ImageView>(R.id.card_image).setImageResource(R.drawable.ic_mastercard)
                        "ELO" -> itemView.findViewById<ImageView>(R.id.card_image).setImageResource(R.drawable.ic_elo)
                        "VISA" -> itemView.findViewById<ImageView>(R.id.card_image).setImageResource(R.drawable.ic_visa)
                        "HIPERCARD" -> itemView.findViewById<ImageView>(R.id.card_image).setImageResource(R.drawable.ic_hipercard)
                        "DINERS" -> itemView.findViewById<ImageView>(R.id.card_image).setImageResource(R.drawable.ic_diners)
                        else -> {
                            // A later bind with a known brand shows the icon again, because the
                            // non-null path first sets it to VISIBLE.
                            itemView.findViewById<ImageView>(R.id.card_image).visibility = View.GONE
                        }
                    }

                    // A non-favorite card shows imageView5 and opens the bottom sheet when tapped.
                    // The favorite card instead hides imageView5, gets a check drawable at the
                    // end of its text and no tap action.
                    if(!card.favorite){
                        itemView.findViewById<ImageView>(R.id.imageView5).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.text_card_wallet).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                        itemView.findViewById<TextView>(R.id.text_card_wallet).setOnClickListener {
                            activity.showBottomSheet(card)
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.imageView5).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.text_card_wallet).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_assinatura_check,0)
                        // Clearing the listener stops a recycled favorite row from keeping a
                        // previous card's bottom-sheet action.
                        itemView.findViewById<TextView>(R.id.text_card_wallet).setOnClickListener(null)
                    }
                }
            }

        }
    }
}
