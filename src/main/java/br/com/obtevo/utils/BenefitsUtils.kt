/*
 * Caches a team's benefits and partners text in the "benefits" SharedPreferences file and
 * refreshes it from the team-info API. updateBenefits returns at once. The network callback later
 * writes whichever fields came back, so the readers return the previous cached values until then.
 * An empty string is treated the same as nothing stored.
 */
package br.com.obtevo.utils

import android.content.Context
import android.util.Log

import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.TeamInfoRes
import br.com.obtevo.golmob.network.GolmobService

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class BenefitsUtils {

   companion object {

      fun getBenefits(context: Context): String? {
         val sp = context.getSharedPreferences("benefits", Context.MODE_PRIVATE)
         // An empty stored value comes back as null, so callers can rely on a non-null result
         // being non-empty.
         return sp.getString("userBenefits", "").takeIf { it != "" }
      }

      fun getPartners(context: Context): String? {
         val sp = context.getSharedPreferences("benefits", Context.MODE_PRIVATE)
         return sp.getString("userPartners", "").takeIf { it != "" }
      }

      /**
       * Returns true when at least one of the two keys holds a non-empty string.
       */
      fun shouldDisplayBenefits(context: Context): Boolean {
         val sp = context.getSharedPreferences("benefits", Context.MODE_PRIVATE)

         if (sp.getString("userBenefits", "") != "") {
            return true
         }
         if (sp.getString("userPartners", "") != "") {
            return true
         }
         return false
      }

      /**
       * A null argument leaves that key's earlier value in place. Each key is written with its own
       * synchronous commit.
       */
      private fun setBenefits(context: Context, benefits: String?, partners: String?) {
         val sp = context.getSharedPreferences("benefits", Context.MODE_PRIVATE)
         val editor = sp.edit()

         benefits?.let {
            editor.putString("userBenefits", it).commit()
         }
         partners?.let {
            editor.putString("userPartners", it).commit()
         }
      }

      /**
       * Builds a new OkHttp client and Retrofit service on every call, with request and response
       * bodies logged in full.
       */
      fun updateBenefits(context: Context) {

         val loggingInterceptor = HttpLoggingInterceptor()
         loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

         val httpClient = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()
         val golmobService = Retrofit.Builder()
            .baseUrl("https://server.example")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GolmobService::class.java)

         golmobService.getTeamInfo(context.resources.getString(R.string.team_id_release)).enqueue(object : Callback<ApiReturn<TeamInfoRes>> {
            override fun onResponse(call: Call<ApiReturn<TeamInfoRes>>, res: Response<ApiReturn<TeamInfoRes>>) {
               try {
                  // Writes to the cache only when the body reports success and carries data. Any
                  // exception while reading the customizations is swallowed.
                  res.body()?.takeIf { it.success && it.data != null }?.let {
                     this@Companion.setBenefits(context, it.data?.customizations?.benefits, it.data?.customizations?.partners)
                  }
               } catch (e: Exception) {
               }
            }

            // A failed request only logs, so the cached values stay as they were.
            override fun onFailure(call: Call<ApiReturn<TeamInfoRes>>, t: Throwable) {
               Log.d("ninja", "onFailure")
            }
         })
      }
   }
}
