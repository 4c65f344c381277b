/*
 * Holds a championship's identifier and name as two plain strings.
 */
package br.com.obtevo.golmob.network

data class ChampionshipRes(
    val id: String,
    val nome: String
)
