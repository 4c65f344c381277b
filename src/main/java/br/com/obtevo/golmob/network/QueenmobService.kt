/*
 * Declares Retrofit GET endpoints relative to the client's base URL. Each returns a Call that the
 * caller must execute or enqueue, and the body decodes into the typed result.
 */
package br.com.obtevo.golmob.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface QueenmobService {
    /**
     * getTable and getChampionshipInfo both send the id as camp but use different paths.
     */
    @GET("getRatings")
    fun getTable(@Query("camp") tournamentId: String): Call<TableRes>

    /**
     * The trailing slash is part of the relative path, so the request goes to getpushs/.
     */
    @GET("getpushs/")
    fun getPushs(@Query("so") os: String, @Query("cliente") clientId: String): Call<List<PushRes>>

    @GET("getCustomRatings")
    fun getChampionshipInfo(@Query("camp") champId: String): Call<CompleteTournament>

    @GET("getmatches")
    fun getCalendar(@Query("cliente") clientId: String): Call<List<MatchRes>>

    @GET("getlast")
    fun getLastMatch(@Query("cliente") clientId: String, @Query("partidas") matchNumber: String): Call<List<MatchRes>>

    @GET("getnext")
    fun getNextMatch(@Query("cliente") clientId: String, @Query("partidas") matchNumber: String): Call<List<MatchRes>>

    @GET("getCustomChampionships")
    fun getChampionships(@Query("cliente") clientId: String): Call<List<ChampionshipRes>>
}
