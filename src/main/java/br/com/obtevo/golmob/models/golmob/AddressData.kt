/*
 * Immutable value record for an address: only cep and logradouro are required, and every other
 * field defaults to null, so it can be built from partial data.
 */
package br.com.obtevo.golmob.models.golmob

data class AddressData(
    val cep: String,
    val tipoDeLogradouro: String? = null,
    val logradouro: String,
    val bairro: String? = null,
    val cidade: String? = null,
    val estado: String? = null,
    val message: String? = null,
    val descricaoEstado: String? = null,
    val latitudeLogradouro: String? = null,
    val longitudeLogradouro: String? = null,
    val latitudeCidade: String? = null,
    val longitudeCidade: String? = null,
    val codigoIbge: String? = null,
    val uf: String? = null,
    val localidade: String? = null,
    val ibge: String? = null

)
