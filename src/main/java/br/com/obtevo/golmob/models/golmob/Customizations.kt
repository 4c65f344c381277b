/*
 * An immutable pair of benefits and partners text that compares by value.
 */
package br.com.obtevo.golmob.models.golmob

data class Customizations(
    val benefits: String,
    val partners: String
)
