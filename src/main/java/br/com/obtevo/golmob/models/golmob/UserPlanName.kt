/*
 * Wraps a single plan name string, and is the type of the plan field in UserPlanData.
 */
package br.com.obtevo.golmob.models.golmob

data class UserPlanName(
    val name: String
)
