/*
 * Holds one news item whose date is Unix seconds stored as text, and derives pt-BR date and time
 * strings from it.
 */
package br.com.obtevo.golmob.network

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class NewsRes(val id: String, val date: String, val title: String, val text: String, val image: String) {
    val formatedDate: String
        get() = try {
            val time = date.toLong()*1000
            SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(time))
        } catch (e: Exception) {
            ""
        }
    val formatedTime: String
        get() = try {
            val time = date.toLong()*1000
            SimpleDateFormat("HH:mm", Locale("pt", "BR")).format(Date(time))
        } catch (e: Exception) {
            ""
        }
}
