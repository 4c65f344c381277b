/*
 * Holds one tournament phase: its name, group standings and rounds of games.
 */
package br.com.obtevo.golmob.network

import java.io.Serializable

data class Fase(
        val nome: String,
        val tabela: List<GroupTable>,
        val jogos: List<Jogo>
):Serializable
