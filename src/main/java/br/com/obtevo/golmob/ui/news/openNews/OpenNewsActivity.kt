/*
 * Shows one news item passed in the launching intent and lets the user share its link. onCreate
 * reads the item from the "ID_NEWS" extra and, if present, stores it in currentNews and fills the
 * screen through showNew. onCreateOptionsMenu and the share action both rely on currentNews having
 * been set in onCreate, so the share menu appears only for a received item with a URL. Screen
 * views and the close action are reported to AnaliticsUtils.
 */
package br.com.obtevo.golmob.ui.news.openNews

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.AIXNews
import br.com.obtevo.golmob.utils.AnaliticsUtils
import br.com.obtevo.golmob.utils.LayoutUtils

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_news.*

import org.unbescape.html.HtmlEscape.unescapeHtml

class OpenNewsActivity : AppCompatActivity(), OpenNewsContract.View {
    override fun showErrorMessage() {
        errorMessage.visibility = View.VISIBLE
    }

    /**
     * News markedItem para o caso de compartilhar
     */
    lateinit var currentNews: AIXNews

    /**
     * Preenche as informações na tela
     */
    override fun showNew(news: AIXNews) {
        // The loader is hidden and the content layout shown only after every field is filled, so
        // the user never sees a half-filled layout.
        loader_news.visibility= View.GONE

        Picasso.get()
                .load(news.photoUrl)
                .into(image_header)
        text_date.text = news.formatedDate
        text_time.text = news.formatedTime
        text_name.text = unescapeHtml(news.title)
        // Each sentence-ending line break is doubled to separate paragraphs, e.g. "Gol.\nVitória"
        // becomes "Gol.\n\nVitória". A null body throws here.
        text_text.text = unescapeHtml(news.body!!.replace(".\n", ".\n\n"))
        layout_news.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        LayoutUtils.setupToolbar(this, toolbar, "Notícias", true)

        // The as? cast yields null when the extra is missing or is not an AIXNews, and in that
        // case nothing is filled in.
        val news = intent.getSerializableExtra("ID_NEWS") as? AIXNews

        ic_date.setColorFilter(ContextCompat.getColor(this,R.color.verde_1))
        ic_time.setColorFilter(ContextCompat.getColor(this,R.color.verde_1))
        // A transparent expanded title keeps the toolbar text hidden while the header image is
        // expanded.
        toolbar_layout.setExpandedTitleColor(ContextCompat.getColor(this,android.R.color.transparent))

        // When this branch is skipped, currentNews stays uninitialized, which is why
        // onCreateOptionsMenu checks isInitialized before reading it.
        if (news!=null) {
            currentNews = news
            showNew(currentNews)
        }
    }

    override fun onResume() {
        super.onResume()
        AnaliticsUtils.trackScreen(this, "Notícias - Interna")
    }

    /**
     * Action Bar setada
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The share menu is inflated only when there is a news item with a URL, because that URL is
        // the shared text.
        if (this::currentNews.isInitialized && currentNews.url!=null){
            menuInflater.inflate(R.menu.menu_news, menu)
        }
        return true
    }

    /**
     * Action Bar com ação de Compartilhar para o caso de ser clicado o botão correspondente
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            R.id.action_share -> {
                // The share item is only inflated when currentNews is set with a URL, so reading
                // currentNews here does not hit an uninitialized property.
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentNews.title)
                shareIntent.putExtra(Intent.EXTRA_TEXT, currentNews.url)
                startActivity(Intent.createChooser(shareIntent, "Compartilhar Notícia"))
                return true
            }
        }
        // Other items, such as the toolbar's up button, fall through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Registrado Notícias Interna - Fechar
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AnaliticsUtils.trackAction(this, "Notícias Interna - Fechar")
    }
}
