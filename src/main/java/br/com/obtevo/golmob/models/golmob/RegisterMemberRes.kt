/*
 * Collects member registration fields and is Serializable; only paymentPlan is var, so it can be
 * reassigned after construction.
 */
package br.com.obtevo.golmob.models.golmob

import java.io.Serializable

data class RegisterMemberRes(
    val name: String,
    val email: String,
    val cpfCnpj: String,
    val birthDate: String,
    val phoneNumber: String,
    val team: Long,
    var paymentPlan: Long,
    val plan: Long,
    val password: String
) : Serializable
