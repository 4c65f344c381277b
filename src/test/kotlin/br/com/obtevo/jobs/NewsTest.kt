/*
 * A Robolectric test that the news tab's first row opens OpenNewsActivity with the date, time,
 * title and body split out of the item, and that the share menu item is only present for some
 * items. Clicking the share item goes through onOptionsItemSelected and is checked through the
 * chooser intent it starts. The same activity is then built twice more: once with the list's
 * second item passed directly as the "ID_NEWS" extra, and once with no extras at all.
 */
package br.com.obtevo.jobs

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import br.com.obtevo.R
import br.com.obtevo.golmob.adapters.NewsAdapter
import br.com.obtevo.awaitServer
import br.com.obtevo.golmob.ui.news.openNews.OpenNewsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    @Test
    fun newsListOpensUnescapedDetailWithShare() {
        awaitServer()
        val main = launchMain()
        main.tab(R.id.tab2)
        val list = main.findViewById<RecyclerView>(R.id.recyclerview)
        // The list row is read through the two-argument row helper.
        val row = list.row(0, 3)
        // The list date carries a leading and a trailing space, and the comparison includes them.
        assertEquals(" 10/05 - 18:30 ", row.text(R.id.news_date_text_view))
        row.findViewById<View>(R.id.news_card).performClick()
        // The detail screen is built from the intent that the card click started, so it receives
        // the clicked item.
        val open = Robolectric.buildActivity(OpenNewsActivity::class.java, started()).setup().get()
        frame()
        assertEquals("10/05", open.text(R.id.text_date))
        assertEquals("18:30", open.text(R.id.text_time))
        assertEquals("Empate com gosto de vitória na Copa Regional", open.text(R.id.text_name))
        assertTrue(open.text(R.id.text_text).contains("empatou fora de casa"))
        val share = open.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_share)
        open.onOptionsItemSelected(share)
        val chooser = shadowOf(open).nextStartedActivity
        // Sharing starts a chooser, so the real send intent is read from its EXTRA_INTENT; the
        // news link is that intent's EXTRA_TEXT.
        assertEquals("https://api.example/noticias/9001", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
        // The second adapter item is handed over under the same "ID_NEWS" key, which skips the
        // list click.
        val noUrl = Intent(main, OpenNewsActivity::class.java).putExtra("ID_NEWS", (list.adapter as NewsAdapter).mList[1])
        val plain = Robolectric.buildActivity(OpenNewsActivity::class.java, noUrl).setup().get()
        frame()
        assertNull(plain.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_share))
        // An intent with no news extra must still build the screen, and the share item must be
        // absent.
        val none = Robolectric.buildActivity(OpenNewsActivity::class.java, Intent(main, OpenNewsActivity::class.java)).setup().get()
        frame()
        assertNull(none.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_share))
    }
}
