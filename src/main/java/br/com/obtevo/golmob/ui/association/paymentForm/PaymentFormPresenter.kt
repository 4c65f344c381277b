/*
 * Registers a new member through a remote API, then finishes signup by sending either a credit
 * card or an address as a second request that needs the token. registerMember stores the returned
 * token and the login data in shared preferences. The follow-up calls read that token back to
 * build their Bearer header, so they can only run after it is stored. A separate postal-code
 * lookup fills the address form. Every outcome reaches the view as memberRegistered, updateAddress
 * or showErrorMessage.
 */
package br.com.obtevo.golmob.ui.association.paymentForm

import android.content.Context
import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.AIXCard
import br.com.obtevo.golmob.models.golmob.AIXCardRes
import br.com.obtevo.golmob.models.golmob.Address
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.EditData
import br.com.obtevo.golmob.models.golmob.LoginRes
import br.com.obtevo.golmob.models.golmob.RegisterMemberRes
import br.com.obtevo.golmob.models.golmob.UserAddressRes
import br.com.obtevo.golmob.models.golmob.UserEditRes
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.golmob.utils.MaskEditUtil
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentFormPresenter(val mView: PaymentFormContract.View, val context: Context) : PaymentFormContract.Presenter {
    /**
     * Base address for the registration, card and member-edit calls; each request builds a new
     * Retrofit service from it.
     */
    private val url = "https://member-api.example"
    /**
     * Used only by fetchAddress for postal-code lookups.
     */
    private val cepURL = "https://cep-service.example/"

    /**
     * The card takes precedence over the address: if both are given, only the card is sent. If
     * neither is given, the view gets error 501 even though the server has already accepted the
     * member.
     */
    override fun registerMember(member: RegisterMemberRes, memberCard: AIXCard?, memberAddress: Address?) {
        ApiBuilder.retrofitBuilder(url).create(GolmobService::class.java).registerMember(member).enqueue(object : Callback<ApiReturn<LoginRes>> {
            override fun onResponse(call: Call<ApiReturn<LoginRes>>, res: Response<ApiReturn<LoginRes>>) {
                if (res.isSuccessful) {
                    // A 2xx reply can still carry success false; the first server message is then
                    // shown as it is.
                    if (res.body()!!.success) {
                        if (res.body()!!.token != null)
                            // The token is saved before the follow-up call, which reads it back
                            // from preferences rather than taking it as an argument.
                            SharedPreferencesUtils.putToken(context, res.body()!!.token!!)
                        // The login data is stored as soon as registration succeeds, before the
                        // card or address step, so it remains even if that step fails.
                        SharedPreferencesUtils.putUserLoginData(context, MaskEditUtil.unmask(member.cpfCnpj), member.password)
                        if (memberCard != null)
                            registerMemberCard(memberCard)
                        else if (memberAddress != null)
                            registerMemberAddress(member, memberAddress)
                        else
                            mView.showErrorMessage("Erro ao realizar o cadastro (501).")
                    } else mView.showErrorMessage(res.body()!!.messages.first().responseMessage)
                } else {
                    // A non-2xx reply is parsed as JSON, and the responseMessage of the first
                    // entry in its messages array is shown. For example,
                    // {"messages":[{"responseMessage":"X"}]} shows X. A missing body, malformed
                    // JSON, empty array or absent key falls back to the generic string resource.
                    try {
                        val jsonObjectError = JSONObject(res.errorBody()!!.string())
                        mView.showErrorMessage((jsonObjectError.getJSONArray("messages").get(0) as JSONObject).getString("responseMessage"))
                    } catch (e: Exception) {
                        mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
                    }
                }
            }

            override fun onFailure(call: Call<ApiReturn<LoginRes>>, t: Throwable) {
                mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
            }
        })
    }

    /**
     * The mask is stripped from the postal code before the request. The three codes separate an
     * unusable body (930), a non-2xx reply (931) and a transport failure (932).
     */
    override fun fetchAddress(cep: String) {
        ApiBuilder.retrofitBuilder(cepURL).create(GolmobService::class.java).getCEP(MaskEditUtil.unmask(cep)).enqueue(object : Callback<UserAddressRes> {
            override fun onResponse(call: Call<UserAddressRes>, res: Response<UserAddressRes>) {
                if (res.isSuccessful) {
                    try {
                        // A null body makes the !! throw, and the catch turns that into error 930;
                        // exceptions thrown from updateAddress end up there too.
                        mView.updateAddress(res.body()!!.data)
                    } catch (e: Exception) {
                        mView.showErrorMessage("Não foi possível atualizar o endereço. Tente novamente mais tarde.(930)")
                    }
                } else
                    mView.showErrorMessage("Não foi possível atualizar o endereço. Tente novamente mais tarde.(931)")
            }

            override fun onFailure(call: Call<UserAddressRes>, t: Throwable) {
                mView.showErrorMessage("Não foi possível atualizar o endereço. Tente novamente mais tarde.(932)")
            }
        })
    }

    /**
     * Sends the card with the stored token. On success, the cached user data is refreshed before
     * the view hears that registration is finished. Transport failures show a fixed text instead
     * of the string resource.
     */
    private fun registerMemberCard(card: AIXCard) {
        ApiBuilder.retrofitBuilder(url).create(GolmobService::class.java).addCreditCard(card, "Bearer " + SharedPreferencesUtils.getToken(context)).enqueue(object : Callback<ApiReturn<AIXCardRes>> {
            override fun onResponse(call: Call<ApiReturn<AIXCardRes>>, res: Response<ApiReturn<AIXCardRes>>) {
                if (res.isSuccessful) {
                    if (res.body()!!.success) {
                        SharedPreferencesUtils.updateUserData(context)
                        mView.memberRegistered()
                    } else mView.showErrorMessage(res.body()!!.messages.first().responseMessage)
                } else {
                    try {
                        val jsonObjectError = JSONObject(res.errorBody()!!.string())
                        mView.showErrorMessage((jsonObjectError.getJSONArray("messages").get(0) as JSONObject).getString("responseMessage"))
                    } catch (e: Exception) {
                        mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
                    }
                }
            }

            override fun onFailure(call: Call<ApiReturn<AIXCardRes>>, t: Throwable) {
                mView.showErrorMessage("Falha a se comunicar com servidor")
            }
        })
    }

    /**
     * Sends the address as a member edit, together with the name, email, birth date and phone
     * taken from the registration data.
     */
    private fun registerMemberAddress(member: RegisterMemberRes, address: Address) {
        val service = ApiBuilder.retrofitBuilder(url).create(GolmobService::class.java)
        val token = "Bearer " + SharedPreferencesUtils.getToken(context)
        service.editMember(EditData(address, member.name, member.email, member.birthDate, "", member.phoneNumber), token).enqueue(object : Callback<ApiReturn<UserEditRes>> {
            override fun onResponse(call: Call<ApiReturn<UserEditRes>>, res: Response<ApiReturn<UserEditRes>>) {
                if (res.isSuccessful) {
                    if (res.body()!!.success) {
                        SharedPreferencesUtils.updateUserData(context)
                        Thread.sleep(3000)
                        mView.memberRegistered()
                    } else mView.showErrorMessage(res.body()!!.messages.first().responseMessage)
                } else {
                    try {
                        val jsonObjectError = JSONObject(res.errorBody()!!.string())
                        mView.showErrorMessage((jsonObjectError.getJSONArray("messages").get(0) as JSONObject).getString("responseMessage"))
                    } catch (e: Exception) {
                        mView.showErrorMessage(context.resources.getString(R.string.default_req_error))
                    }
                }
            }

            override fun onFailure(call: Call<ApiReturn<UserEditRes>>, t: Throwable) {
                mView.showErrorMessage("Ocorreu um erro no sistema. Tente novamente mais tarde.")
            }
        })
    }
}
