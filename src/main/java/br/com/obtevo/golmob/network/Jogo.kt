/*
 * Groups the matches of one round under a round label kept as a string.
 */
package br.com.obtevo.golmob.network

import java.io.Serializable

data class Jogo(
        val rodada: String,
        val partidas: List<MatchRes>
):Serializable
