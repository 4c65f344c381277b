/*
 * Holds one standings row, every field kept as text; Serializable, so a row can be passed in an
 * Intent or Bundle.
 */
package br.com.obtevo.golmob.network

import java.io.Serializable

data class TeamTable(
    val id: String,
    val posicao: String,
    val equipe: String,
    val pontos_ganhos: String,
    val jogos: String,
    val vitorias: String,
    val empates: String,
    val derrotas: String,
    val gols_pro: String,
    val gols_contra: String,
    val saldo_de_gols: String,
    var group: String
) : Serializable
