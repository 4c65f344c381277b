/*
 * Holds payment plans and a selected index for a RecyclerView of item_change_plan rows;
 * selectPaymentForm stores a new index and asks every row to rebind.
 */
package br.com.obtevo.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.PaymentPlan

class ChangePaymentTypeAdapter(val context: Context, var currentPaymentForm:Int, var selected: Int, var paymentList: List<PaymentPlan>, val listener: (Int) -> Unit) : RecyclerView.Adapter<ChangePaymentTypeAdapter.ChangePlanVH>() {

    /**
     * notifyDataSetChanged rebinds all rows rather than only the old and new selections.
     */
    fun selectPaymentForm(selected: Int) {
        this.selected = selected
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // One row more than there are plans; for example, three plans give four rows.
        return this.paymentList.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangePlanVH {
        return ChangePlanVH(LayoutInflater.from(parent.context).inflate(R.layout.item_change_plan, parent, false))
    }

    override fun onBindViewHolder(holder: ChangePlanVH, position: Int) {
    }

    class ChangePlanVH(itemView: View) : RecyclerView.ViewHolder(itemView)

}
