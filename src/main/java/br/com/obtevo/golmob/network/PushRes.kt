/*
 * Holds one push message and formats horario, Unix seconds stored as text, as a pt-BR date and
 * time.
 */
package br.com.obtevo.golmob.network

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class PushRes(val id: String, val titulo: String, val mensagem: String, val horario: String) {
    val formatedDate: String
        get() {
            // Here a non-numeric horario throws NumberFormatException.
            val date = Date(horario.toLong()*1000)
            return SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale("pt", "BR")).format(date)
        }
}
