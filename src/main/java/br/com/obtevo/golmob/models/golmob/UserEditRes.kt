/*
 * Carries a name, email and cpfCnpj, all as non-null strings.
 */
package br.com.obtevo.golmob.models.golmob

data class UserEditRes(
    val name: String,
    val email: String,
    val cpfCnpj: String
)
