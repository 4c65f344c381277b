/*
 * Groups editable profile fields; only the address may be null.
 */
package br.com.obtevo.golmob.models.golmob

data class EditData (
    val address: Address?,
    val name: String,
    val email: String,
    val birthDate: String,
    val gender: String,
    val phoneNumber: String
)
