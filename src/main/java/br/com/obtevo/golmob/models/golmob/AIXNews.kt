/*
 * Serializable news item whose feedDate text is turned on demand into day/month and hour:minute
 * strings by two computed properties.
 */
package br.com.obtevo.golmob.models.golmob

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

data class AIXNews(
    val id: Long,
    val externalId: String?,
    val title: String,
    val body: String,
    val photoUrl: String?,
    val url: String?,
    val feedDate: String,
    val created: String,
    val updated: String
) : Serializable {

    /**
     * Parses feedDate with the pattern yyyy-MM-dd'T'HH:mm:ss and prints it as dd/MM; text after
     * the seconds is ignored, and an unparseable value yields an empty string.
     */
    val formatedDate: String get() {
        return try {
            // Fresh formatters are built on each read, so none is shared between threads.
            SimpleDateFormat(
                "dd/MM",
                Locale("pt","BR")
            ).format(SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss",
                Locale("pt","BR")
            ).parse(feedDate))
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Same parse as formatedDate, but returns only hours and minutes. A parse failure yields ""
     * instead of throwing.
     */
    val formatedTime: String get() {
        return try {
            SimpleDateFormat(
                "HH:mm",
                Locale("pt","BR")
            ).format(SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss",
                Locale("pt","BR")
            ).parse(feedDate))
        } catch (e: Exception) {
            ""
        }
    }
}
