/*
 * Shows credit card images in a spinner, where each list entry is a drawable resource id. The
 * closed spinner and its drop-down rows both inflate spinner_credit_card and put that drawable in
 * img_card.
 */
package br.com.obtevo.golmob.adapters

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView

import br.com.obtevo.R

class CreditCardSpinnerAdapter(context: Activity, resource: Int, list: ArrayList<Int>): ArrayAdapter<Int>(context, resource, list) {

  /**
   * Holds the same list reference given to ArrayAdapter, so getView reads each position's drawable
   * id from it.
   */
  internal var list: ArrayList<Int> = list

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.spinner_credit_card, parent, false)

    val imageView = v.findViewById<ImageView>(R.id.img_card)
    imageView.setImageDrawable(ContextCompat.getDrawable(context, list[position]))

    return v
  }

  override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.spinner_credit_card, parent, false)
    // Delegates to getView so drop-down rows show the same card image as the closed spinner.
    return getView(position, view, parent)
  }
}
