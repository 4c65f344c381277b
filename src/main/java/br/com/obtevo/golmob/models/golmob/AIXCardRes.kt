/*
 * Returned card record with an id and read, update and delete permission flags, without cvv.
 */
package br.com.obtevo.golmob.models.golmob

data class AIXCardRes(
    val id: Long,
    val brand: String,
    val holder: String,
    val expiration: String,
    val cpfCnpj: String,
    val number: String,
    val canUpdate: Boolean,
    val canDelete: Boolean,
    val canRead: Boolean,
    val favorite: Boolean
)
