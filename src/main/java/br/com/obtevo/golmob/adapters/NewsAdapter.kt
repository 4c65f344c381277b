/*
 * Fills a RecyclerView with AIXNews cards. onCreateViewHolder inflates item_news, and
 * onBindViewHolder passes the item at that position, with the context and activity, to
 * NewsVH.bindView. Tapping a card records the "Notícias - Abrir" action through AnaliticsUtils and
 * starts OpenNewsActivity with the news under the extra "ID_NEWS". updateWholeList swaps the
 * backing list and redraws every row.
 */
package br.com.obtevo.golmob.adapters

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.AIXNews

import com.squareup.picasso.Picasso

import org.jetbrains.anko.startActivity

import br.com.obtevo.golmob.ui.news.openNews.OpenNewsActivity
import br.com.obtevo.golmob.utils.AnaliticsUtils

class NewsAdapter(val context : Context, val activity : Activity, var mList : ArrayList<AIXNews>) : RecyclerView.Adapter<NewsAdapter.NewsVH>() {

  /**
   * Stores the given list reference as the new backing list. notifyDataSetChanged rebinds every
   * visible row because no per-item change is reported.
   */
  fun updateWholeList(listNews: ArrayList<AIXNews>) {
    mList = listNews
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return mList.size
  }

  override fun onBindViewHolder(holder: NewsVH, position: Int) {
    val news = mList[position]
    holder.bindView(news, context, activity)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsVH {
    return NewsVH(LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false))
  }

  class NewsVH(itemView : View?) : RecyclerView.ViewHolder(itemView) {

    fun bindView(news: AIXNews, context: Context, activity: Activity) {

      val cardView = itemView.findViewById<CardView>(R.id.news_card)
      // A new listener is set on each bind, so a recycled card opens the news it shows now and not
      // the one it held before.
      cardView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          AnaliticsUtils.trackAction(activity, "Notícias - Abrir")
          context.startActivity<OpenNewsActivity>("ID_NEWS" to news)
        }
      })

      // Both branches set visibility and text because holders are reused. Without the else, a row
      // with no feedDate would keep the date of an earlier item.
      if (news.feedDate != null) {
        itemView.findViewById<TextView>(R.id.news_date_text_view).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.news_date_text_view).text = " ${news.formatedDate} - ${news.formatedTime} "
      }
      else {
        itemView.findViewById<TextView>(R.id.news_date_text_view).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.news_date_text_view).text = " "
      }

      itemView.findViewById<TextView>(R.id.news_title_text_view).text = news.title
      Picasso.get().load(news.photoUrl).into(itemView.findViewById<ImageView>(R.id.news_image_view))

      Picasso.get().load(R.drawable.alpha_foto).into(itemView.findViewById<ImageView>(R.id.news_alpha))

      // The date icon is tinted with the verde_1 color on every bind.
      itemView.findViewById<ImageView>(R.id.news_date_icon).setColorFilter(ContextCompat.getColor(context, R.color.verde_1))
    }
  }
}
