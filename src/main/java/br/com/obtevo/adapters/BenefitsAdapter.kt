/*
 * Shows up to two HTML-formatted text cards, one for benefits and one for partners, each under a
 * header. getItemCount decides how many rows exist from which strings are null, and bindView picks
 * the content for each position to match that count.
 */
package br.com.obtevo.adapters

import android.content.Context
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Html.FROM_HTML_MODE_COMPACT
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.obtevo.R

class BenefitsAdapter(val context: Context, val benefits: String?, val partners: String?) : RecyclerView.Adapter<BenefitsAdapter.BenefitsVH>() {


    /**
     * Two rows only when both strings are non-null; for example, null benefits with partners set
     * gives one row showing partners.
     */
    override fun getItemCount(): Int {
        if (benefits == null) {
            return 1
        } else if (partners == null) {
            return 1
        }
        return 2
    }

    override fun onBindViewHolder(holder: BenefitsVH, position: Int) {
        holder.bindView(this.context, this.benefits, this.partners, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitsVH {
        return BenefitsVH(LayoutInflater.from(parent.context).inflate(R.layout.item_benefits, parent, false))
    }

    class BenefitsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(context: Context, benefits: String?, partners: String?, position: Int) {
            // Reset on every bind because holders are recycled between positions.
            itemView.findViewById<TextView>(R.id.text_header).visibility = View.VISIBLE
            // Position 0 falls back to partners when benefits is null, which matches the single
            // row counted by getItemCount.
            if (position == 0) {
                if (benefits != null) {
                    itemView.findViewById<TextView>(R.id.text_header).text = "Benefícios"
                    // API 24 and up use the overload that takes flags; older versions use the
                    // one-argument Html.fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemView.findViewById<TextView>(R.id.benefits_text).text = Html.fromHtml(benefits, FROM_HTML_MODE_COMPACT)
                    } else {
                        itemView.findViewById<TextView>(R.id.benefits_text).text = Html.fromHtml(benefits)
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.text_header).text = "Parceiros"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemView.findViewById<TextView>(R.id.benefits_text).text = Html.fromHtml(partners, FROM_HTML_MODE_COMPACT)
                    } else {
                        itemView.findViewById<TextView>(R.id.benefits_text).text = Html.fromHtml(partners)
                    }
                }
            } else {
                // Position 1 exists only when both strings are present, so this row always shows
                // partners.
                itemView.findViewById<TextView>(R.id.text_header).text = "Parceiros"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    itemView.findViewById<TextView>(R.id.benefits_text).text = Html.fromHtml(partners, FROM_HTML_MODE_COMPACT)
                } else {
                    itemView.findViewById<TextView>(R.id.benefits_text).text = Html.fromHtml(partners)
                }
            }
        }

    }

}
