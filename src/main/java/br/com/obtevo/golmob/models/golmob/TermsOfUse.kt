/*
 * Holds the location of the terms-of-use file as a URL string.
 */
package br.com.obtevo.golmob.models.golmob

data class TermsOfUse(
    val fileUrl: String
)
