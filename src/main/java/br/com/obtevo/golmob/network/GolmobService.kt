/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, and Retrofit builds the
 * implementation. Each method returns a Call, so no request is sent until the caller executes or
 * enqueues it. Most payloads come wrapped in ApiReturn, but the postal-code lookup is decoded
 * directly. Endpoints under /services/app and /services/common take the Authorization header value
 * as an argument; the /services/public ones send no header.
 */
package br.com.obtevo.golmob.network

import br.com.obtevo.golmob.models.golmob.AIXCard
import br.com.obtevo.golmob.models.golmob.AIXCardRes
import br.com.obtevo.golmob.models.golmob.AIXNews
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.CardEdit
import br.com.obtevo.golmob.models.golmob.CheckoutRes
import br.com.obtevo.golmob.models.golmob.EditData
import br.com.obtevo.golmob.models.golmob.LoginRes
import br.com.obtevo.golmob.models.golmob.PreLoginData
import br.com.obtevo.golmob.models.golmob.RecoverPasswordRes
import br.com.obtevo.golmob.models.golmob.RegisterMemberRes
import br.com.obtevo.golmob.models.golmob.SignupUserPlanData
import br.com.obtevo.golmob.models.golmob.TeamInfoRes
import br.com.obtevo.golmob.models.golmob.UserAddressRes
import br.com.obtevo.golmob.models.golmob.UserBillingInfoRes
import br.com.obtevo.golmob.models.golmob.UserDataRes
import br.com.obtevo.golmob.models.golmob.UserEditRes
import br.com.obtevo.golmob.models.golmob.UserPlanData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface GolmobService {
    // Auth
    @POST("/services/public/app/login")
    fun login(@Body params: Map<String, String>): Call<ApiReturn<LoginRes>>

    /**
     * Sends RegisterMemberRes as the body and reads the reply as LoginRes, the same payload type
     * login returns.
     */
    @POST("/services/public/app/member")
    fun registerMember(@Body params: RegisterMemberRes): Call<ApiReturn<LoginRes>>


    @POST("/services/public/app/forgotPassword")
    fun recoverPass(@Body params: Map<String, String>): Call<ApiReturn<RecoverPasswordRes>>

    /**
     * The payload type is Void, so the reply has no typed data beyond the ApiReturn wrapper.
     */
    @POST("/services/common/changePassword")
    fun changePassword(@Body params: Map<String, String>, @Header("Authorization") auth: String): Call<ApiReturn<Void>>

    // User CRUD
    @GET("/services/app/member")
    fun getUserData(@Header("Authorization") auth: String): Call<ApiReturn<UserDataRes>>

    @PUT("/services/app/member")
    fun editMember(@Body param: EditData, @Header("Authorization") auth: String): Call<ApiReturn<UserEditRes>>

    @GET("/services/app/member/billing")
    fun getUserBillingData(@Header("Authorization") auth: String): Call<ApiReturn<UserBillingInfoRes>>

    /**
     * Identifies the member and billing only by query parameters, with no Authorization header.
     */
    @GET("/services/public/app/checkout")
    fun checkout(
        @Query("memberId") memberId: String,
        @Query("billingId") billingId: String
    ): Call<ApiReturn<CheckoutRes>>

    /**
     * Takes the same query parameters and returns the same CheckoutRes payload as checkout, but is
     * a PUT to another public path.
     */
    @PUT("/services/public/downloadBankslip")
    fun downloadBankslip(
        @Query("memberId") memberId: String,
        @Query("billingId") billingId: String
    ): Call<ApiReturn<CheckoutRes>>

    @GET("/services/app/member/plan")
    fun getUserPlanData(@Header("Authorization") auth: String): Call<ApiReturn<UserPlanData>>

    @GET("/services/public/app/{team_id}/news")
    fun getAIXNews(@Path("team_id") teamId: String): Call<ApiReturn<List<AIXNews>>>

    // Wallet
    @GET("/services/app/wallet")
    fun getWallet(@Header("Authorization") auth: String): Call<ApiReturn<List<AIXCardRes>>>

    @POST("/services/app/wallet")
    fun addCreditCard(
        @Body params: AIXCard,
        @Header("Authorization") auth: String): Call<ApiReturn<AIXCardRes>>

    /**
     * The Int id is written into the path, so card 7 targets /services/app/wallet/7.
     */
    @DELETE("/services/app/wallet/{cardId}")
    fun deleteCard(
        @Path("cardId") cardId: Int,
        @Header("Authorization") auth: String): Call<ApiReturn<AIXCardRes>>

    /**
     * Sends a CardEdit body on a PUT to the same per-card URL that deleteCard uses.
     */
    @PUT("/services/app/wallet/{cardId}")
    fun setCardAsMain(
        @Body params: CardEdit,
        @Path("cardId") cardId: Int,
        @Header("Authorization") auth: String
    ): Call<ApiReturn<AIXCardRes>>

    /**
     * The Kotlin parameter teamId is sent under the query name appBundleId.
     */
    @GET("/services/public/app/checkNewMember")
    fun getCPFStatus(
        @Query("appBundleId") teamId: String,
        @Query("cpfCnpj") cpf: String
    ): Call<ApiReturn<PreLoginData>>

    /**
     * The trailing slash after plans is part of the requested path.
     */
    @GET("/services/public/app/v2/{teamId}/plans/")
    fun getPlans(@Path("teamId") teamId: String): Call<ApiReturn<List<SignupUserPlanData>>>

    @GET("/services/public/app/teams/{teamId}/info")
    fun getTeamInfo(@Path("teamId") teamId: String): Call<ApiReturn<TeamInfoRes>>

    /**
     * Without a leading slash, Retrofit resolves this path against the base URL's path rather than
     * the host root; the body maps straight to UserAddressRes.
     */
    @GET("rest/cadastro/cep/{cep_value}")
    fun getCEP(@Path("cep_value") cep: String): Call<UserAddressRes>
}
