/*
 * Carries a tournament's title, numeric id and phases; Java serialization of it also serializes
 * every nested phase.
 */
package br.com.obtevo.golmob.network

import java.io.Serializable

data class CompleteTournament (
    val titulo: String,
    val id: Long,
    val fases: List<Fase>
    ):Serializable
