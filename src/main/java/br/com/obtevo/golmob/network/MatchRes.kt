/*
 * Holds one match record whose horario is a Unix time in seconds. Getters turn it into display
 * strings: day/month, hour:minute, a Portuguese month name and the year, each using the pt-BR
 * locale and the device's default time zone. The shieldHome and shieldAway getters append escudo1
 * and escudo2 to a fixed endpoint.
 */
package br.com.obtevo.golmob.network

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

data class MatchRes(val id: String, val campeonato: String, val time1: String, val time2: String, val escudo1: String, val escudo2: String, val estadio: String, val placar1: String, val placar2: String, val horario: Long): Serializable {
    val date: String
        get() {
            // Date takes milliseconds, so seconds are multiplied by 1000; for example, 1700000000
            // becomes 1700000000000.
            val date = Date(horario*1000)
            return SimpleDateFormat("dd/MM", Locale("pt", "BR")).format(date)
        }
    val localTime: String
        get() {
            val date = Date(horario*1000)
            return SimpleDateFormat("HH:mm", Locale("pt", "BR")).format(date)
        }
    val month: String
        get() {
            val calendar = Calendar.getInstance()
            calendar.time = Date(horario*1000)
            // Calendar.MONTH is zero-based, so 0 maps to Janeiro and 11 reaches the else branch,
            // Dezembro.
            return when(calendar.get(Calendar.MONTH)){
                0 -> "Janeiro"
                1 -> "Fevereiro"
                2 -> "Março"
                3 -> "Abril"
                4 -> "Maio"
                5 -> "Junho"
                6 -> "Julho"
                7 -> "Agosto"
                8 -> "Setembro"
                9 -> "Outubro"
                10 -> "Novembro"
                else -> "Dezembro"
            }
        }
    val year: String
        get() {
            val date = Date(horario*1000)
            return SimpleDateFormat("yyyy", Locale("pt", "BR")).format(date)
        }
    /**
     * escudo1 is appended as it is, without URL encoding.
     */
    val shieldHome: String
        get() = "http://tabelas.example/admin/api/getShields/$escudo1"
    val shieldAway: String
        get() = "http://tabelas.example/admin/api/getShields/$escudo2"
}
