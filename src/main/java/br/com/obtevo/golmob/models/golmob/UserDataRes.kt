/*
 * Groups a user's address, name, birth date, gender and phone number, with the birth date kept as
 * plain text.
 */
package br.com.obtevo.golmob.models.golmob

data class UserDataRes(
    val address: Address,
    val name: String,
    val birthDate: String,
    val gender: String,
    val phoneNumber: String
)
