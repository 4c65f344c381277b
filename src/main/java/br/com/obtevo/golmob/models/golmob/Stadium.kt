/*
 * Pairs a stadium's numeric id with its display name.
 */
package br.com.obtevo.golmob.models.golmob

data class Stadium(
    val id: Long,
    val name: String
)
