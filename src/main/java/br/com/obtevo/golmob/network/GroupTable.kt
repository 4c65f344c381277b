package br.com.obtevo.golmob.network

import java.io.Serializable

/**
 * The qualified and relegated counts are strings, so callers must parse them as numbers.
 */
data class GroupTable(
        val grupo: String,
        val times: List<TeamTable>,
        val num_classificados: String,
        val num_rebaixados: String
):Serializable
