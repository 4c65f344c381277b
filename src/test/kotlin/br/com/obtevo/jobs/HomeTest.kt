/*
 * Checks the home tab of the main screen against the local server: the newest news item, the
 * next-game card and the partner card. It also checks the screens that each card and the
 * notification button open.
 */
package br.com.obtevo.jobs

import android.view.View
import br.com.obtevo.R
import br.com.obtevo.awaitServer
import br.com.obtevo.golmob.models.golmob.AIXNews
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun homeShowsLatestNewsNextGameAndPartnerCard() {
        awaitServer()
        val main = launchMain()
        idleUntil { main.text(R.id.news_date_text_view) == "10/05 - 18:30" && main.text(R.id.text_nextgame_title) == "PRÓXIMO JOGO" }
        // The title is shown with its HTML entity still in it.
        assertEquals("Empate com gosto de vit&oacute;ria na Copa Regional", main.text(R.id.news_title_text_view))
        assertEquals(3, SharedPreferencesUtils.getNews(main).size)
        assertEquals("Sport Amostra", main.text(R.id.text_nextgame_home))
        assertEquals("EC Exemplo", main.text(R.id.text_nextgame_away))
        assertEquals("Copa Regional\nEstádio Amostra", main.text(R.id.text_championship_local))
        // The home score view is GONE for the upcoming game.
        assertEquals(View.GONE, main.findViewById<View>(R.id.text_team_home_score).visibility)
        assertEquals("Ver planos", main.text(R.id.text_partner_acess))
        main.findViewById<View>(R.id.include2).performClick()
        assertEquals("PlansActivity", started().screen())
        main.findViewById<View>(R.id.btn_notification).performClick()
        assertEquals("NotificationsActivity", started().screen())
        main.findViewById<View>(R.id.include).performClick()
        // The news card passes the whole AIXNews as a Serializable extra.
        assertEquals(9001L, (started().getSerializableExtra("ID_NEWS") as AIXNews).id)
    }
}
