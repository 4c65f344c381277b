/*
 * Single-field data class wrapping one authority string, compared by value.
 */
package br.com.obtevo.golmob.models.golmob

data class Authority(
    val authority: String
)
