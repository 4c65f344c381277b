/*
 * Postal address fields, all non-null strings, including the street number as text.
 */
package br.com.obtevo.golmob.models.golmob

data class Address(
    val zipCode: String,
    val street: String,
    val number: String,
    val complement: String,
    val district: String,
    val city: String,
    val state: String
)
