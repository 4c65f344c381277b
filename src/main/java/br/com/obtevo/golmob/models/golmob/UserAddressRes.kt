/*
 * Wraps address data with a success flag and an untyped message list.
 */
package br.com.obtevo.golmob.models.golmob

data class UserAddressRes(
    val data: AddressData,
    val mensagens: List<Any>,
    val sucesso: Boolean
)
