/*
 * Bundles user, team and member ids, contact data, authorities and an importedActive flag.
 */
package br.com.obtevo.golmob.models.golmob

data class LoginRes(
    val id: Long,
    val name: String,
    val email: String,
    val teamId: Long,
    val memberId: Long,
    val cpfCnpj: String,
    val authorities: List<Authority>,
    val importedActive: Boolean
)
