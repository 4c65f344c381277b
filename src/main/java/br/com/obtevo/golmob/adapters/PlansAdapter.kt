/*
 * Shows the signup plans in a RecyclerView and highlights one of them, tracked by its index in
 * plans. The adapter keeps that index and passes it to each PlansVH on bind. The holder styles its
 * row as selected or not and reports row clicks to the listener as positions. A click only reports
 * the position; the highlight moves only when selectPlan is called.
 */
package br.com.obtevo.golmob.adapters

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.SignupUserPlanData
import kotlinx.android.synthetic.main.item_plan.view.*

class PlansAdapter(
        val context: Context,
        var plans: List<SignupUserPlanData>, var selectedPlan: Int,
        val listener: (position: Int) -> Unit
) : RecyclerView.Adapter<PlansAdapter.PlansVH>() {
    fun selectPlan(selected: Int) {
        // Any index is stored; selectedPlan() throws IndexOutOfBoundsException if it is outside
        // plans.
        this.selectedPlan = selected
        // A full refresh rebinds both the previously selected row and the new one.
        notifyDataSetChanged()
    }

    fun selectedPlan() = this.plans[this.selectedPlan]

    override fun getItemCount() = plans.size

    override fun onBindViewHolder(holder: PlansVH, position: Int) {
        holder.bindView(plans[position], selectedPlan, position, context, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlansVH {
        return PlansVH(LayoutInflater.from(parent.context).inflate(R.layout.item_plan, parent, false))
    }

    class PlansVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both branches set the same views, because a reused holder may still show the other
         * state's colors and checkmark.
         */
        fun bindView(plan: SignupUserPlanData, selected: Int, position: Int, context: Context, listener: (position: Int) -> Unit) {
            // The position is captured at bind time.
            itemView.setOnClickListener { listener(position) }

            if (selected == position) {

                itemView.layout_plan.setBackgroundResource(R.drawable.item_plan_border_selected)
                itemView.text_plan_nome.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000))
                itemView.text_plan_price_month.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000))
                itemView.text_plan_desc_2.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000))

                itemView.img_plan_select.visibility = View.VISIBLE
            } else {
                itemView.layout_plan.setBackgroundResource(R.drawable.item_plan_border_unselected)
                itemView.text_plan_nome.setTextColor(Color.parseColor("#666666"))
                itemView.text_plan_price_month.setTextColor(ContextCompat.getColor(context, R.color.verde_1))
                itemView.text_plan_desc_2.setTextColor(Color.parseColor("#666666"))

                itemView.img_plan_select.visibility = View.GONE
            }
            itemView.text_plan_nome.text = plan.name
            // The amount is shown with two decimals in the default locale's number format, e.g.
            // 49.9 becomes 49.90.
            itemView.text_plan_price_month.text = String.format("A partir de R$ %.2f/mês", plan.amount)
            itemView.text_plan_desc_2.text = plan.description + "\n"
        }
    }
}
