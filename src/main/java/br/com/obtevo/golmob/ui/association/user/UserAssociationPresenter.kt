/*
 * Asks a remote service whether a CPF is already registered and where the team's terms-of-use file
 * lives, then reports each outcome to the view. A new Retrofit client is built for every request.
 * Both requests run asynchronously with enqueue, so the view callbacks arrive later through
 * Retrofit's callback. The team id and the fallback error text are read from string resources
 * once, at construction, and reused by every request.
 */
package br.com.obtevo.golmob.ui.association.user

import android.content.Context

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.PreLoginData
import br.com.obtevo.golmob.models.golmob.TeamInfoRes
import br.com.obtevo.golmob.network.ApiBuilder
import br.com.obtevo.golmob.network.GolmobService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is used only during construction to read resources and is not kept as a field.
 */
class UserAssociationPresenter(val mView: UserAssociationContract.View, context: Context): UserAssociationContract.Presenter {

    private val url = "https://service.example"
    private val teamId = context.resources.getString(R.string.team_id_release)
    private val message = context.resources.getString(R.string.default_req_error)

    override fun validateCpf(cpf: String) {
        val service = ApiBuilder.retrofitBuilder(url).create(GolmobService::class.java)
        val call = service.getCPFStatus(teamId, cpf)

        call.enqueue(object: Callback<ApiReturn<PreLoginData>>{
            override fun onResponse(call: Call<ApiReturn<PreLoginData>>, res: Response<ApiReturn<PreLoginData>>) {
                if (res.isSuccessful) {
                    try {
                        // A null body or null data throws here and falls to the catch below, which
                        // reports the CPF as validated.
                        val data = res.body()?.data ?: throw NullPointerException()
                        // Only a returned record with a non-null email marks the CPF invalid. A
                        // null email, a missing record or a non-success HTTP status all count as
                        // validated.
                        if (data.email == null) {
                            mView.cpfValidated()
                        }
                        else {
                            mView.cpfInvalid()
                        }
                    } catch (e: Exception) {
                        mView.cpfValidated()
                    }
                }
                else {
                    mView.cpfValidated()
                }
            }

            // Only a transport failure, where no HTTP response arrived at all, shows the error
            // text for a CPF check.
            override fun onFailure(call: Call<ApiReturn<PreLoginData>>, t: Throwable) {
                mView.showErrorMessage(message)
            }
        })
    }

    override fun getTerms() {
        val service = ApiBuilder.retrofitBuilder(url).create(GolmobService::class.java)
        val call = service.getTeamInfo(teamId)

        call.enqueue(object : Callback<ApiReturn<TeamInfoRes>>{
            override fun onResponse(call: Call<ApiReturn<TeamInfoRes>>, res: Response<ApiReturn<TeamInfoRes>>) {
                try {
                    if (res.isSuccessful) {
                        // The !! here, and the one on success below, throw on a null body or flag
                        // and land in the catch, which shows the generic message.
                        val termsUrl = res.body()!!.data?.termsOfUse?.fileUrl

                        // A false success flag or a null file URL both show the generic message.
                        // For example, success true with termsOfUse null ends here.
                        if (res.body()?.success!! && termsUrl != null) {
                            mView.showTerms(termsUrl)
                        }
                        else {
                            mView.showErrorMessage(message)
                        }
                    } else {
                        mView.showErrorMessage(message)
                    }
                } catch (e: Exception) {
                    mView.showErrorMessage(message)
                }
            }

            override fun onFailure(call: Call<ApiReturn<TeamInfoRes>>, t: Throwable) {
                mView.showErrorMessage(message)
            }
        })
    }
}
