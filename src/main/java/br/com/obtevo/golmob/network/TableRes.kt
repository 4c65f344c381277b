/*
 * Holds one table with its titulo and its GroupTable groups.
 */
package br.com.obtevo.golmob.network

import java.io.Serializable

data class TableRes(val id: String, val titulo: String, val grupos: List<GroupTable>): Serializable
