/*
 * Groups a team's contact details, stadiums, customizations and terms of use.
 */
package br.com.obtevo.golmob.models.golmob

data class TeamInfoRes(
    val nickName: String,
    val phoneNumber: String,
    val stadiums: List<Stadium>,
    val customizations: Customizations,
    val termsOfUse: TermsOfUse
)
