/*
 * Carries an email, an importedActive flag and a nullable origin.
 */
package br.com.obtevo.golmob.models.golmob

data class PreLoginData(
    val email: String,
    val importedActive: Boolean,
    val origin: String?
)
