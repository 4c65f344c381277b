/*
 * Lists push notifications in a RecyclerView, with each PushRes becoming an item_notification row
 * that shows its titulo, formatedDate and mensagem. The list is fixed when the adapter is built,
 * and nothing here replaces it or reports changes.
 */
package br.com.obtevo.golmob.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.obtevo.R
import br.com.obtevo.golmob.network.PushRes

class NotificationsAdapter(val context: Context, val pushList : List<PushRes>) : RecyclerView.Adapter<NotificationsAdapter.NotificationsVH>() {

  override fun getItemCount(): Int {
    return pushList.size
  }

  override fun onBindViewHolder(holder: NotificationsVH, position: Int) {
    holder.bindView(context, pushList[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationsVH {
    return NotificationsVH(
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_notification, parent, false))
  }

  class NotificationsVH(itemView: View?) : RecyclerView.ViewHolder(itemView) {

    /**
     * Every bind sets all three texts, so a recycled row shows nothing left over from the item it
     * held before.
     */
    fun bindView(context: Context, push: PushRes) {
      itemView.findViewById<TextView>(R.id.notification_title).text = push.titulo
      itemView.findViewById<TextView>(R.id.notification_time).text = push.formatedDate
      itemView.findViewById<TextView>(R.id.notification_text).text = push.mensagem
    }

  }
}
