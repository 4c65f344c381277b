/*
 * Keeps the signed-in user's session in Android SharedPreferences and refreshes it from the
 * backend over Retrofit. The "token" file holds the bearer token and "userLogin" holds the stored
 * login values. The "user" file holds the login result, plan, membership and billing data as Gson
 * JSON under separate keys, "association" holds signup choices, "news" holds a cached list and
 * "user_rating" holds a counter. updateUserData logs in again with the stored values, saves the
 * token and user, then starts three independent fetches whose callbacks each write one key of
 * "user". An unsuccessful or unreadable response wipes the session through cleanUser, while a
 * transport failure only logs.
 */
package br.com.obtevo.golmob.utils

import android.content.Context
import android.util.Log
import br.com.obtevo.golmob.models.golmob.AIXNews
import br.com.obtevo.golmob.models.golmob.ApiReturn
import br.com.obtevo.golmob.models.golmob.LoginRes
import br.com.obtevo.golmob.models.golmob.SignupPaymentPlan
import br.com.obtevo.golmob.models.golmob.SignupUserPlanData
import br.com.obtevo.golmob.models.golmob.UserBillingInfoRes
import br.com.obtevo.golmob.models.golmob.UserDataRes
import br.com.obtevo.golmob.models.golmob.UserPlanData
import br.com.obtevo.golmob.network.GolmobService
import br.com.obtevo.utils.PushUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Has no instance state: every member lives in the companion, reopens its preference file through
 * applicationContext on each call and builds a fresh Gson.
 */
class SharedPreferencesUtils {
    companion object {
        /**
         * commit() writes synchronously and returns a Boolean that is ignored here; the value
         * replaces any earlier token in the "token" file, which none of the clean methods touch.
         */
        fun putToken(context: Context, token: String) {
            context.applicationContext.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString(
                "token",
                token
            ).commit()
        }

        /**
         * The default "" makes the !! hold, so a missing token comes back as "" and the fetch
         * methods then send the header "Bearer " with nothing after it.
         */
        fun getToken(context: Context): String {
            return context.applicationContext.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")!!
        }

        /**
         * Each value is stored as a JSON string literal, so an input of 123 is saved as "123" with
         * its quotes, and updateUserData decodes it with Gson before use.
         */
        fun putUserLoginData(context: Context, userCPF: String, userPassword: String) {
            val sharedPreferences = context.applicationContext.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            sharedPreferences.edit().apply {
                putString("cpf", Gson().toJson(userCPF))
                putString("password", Gson().toJson(userPassword))
                commit()
            }
        }

        /**
         * Returns before any response arrives, because all network work is enqueued. With dataOnly
         * true it skips login and reuses whatever token is already stored for the three fetches.
         * Otherwise it logs in first, and those fetches start only after a successful login
         * response.
         */
        fun updateUserData(context: Context, dataOnly: Boolean = false) {
            if (dataOnly) {
                updateUserBillingData(context)
                updateUserMembershipData(context)
                updateUserPlanData(context)
                return
            }
            // BASIC logging records the request and response lines. Each network method builds its
            // own client and Retrofit instance with the same settings.
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            val client = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()

            val retrofit = Retrofit.Builder()
                .baseUrl("https://api.example")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            // Reads the same "userLogin" file that putUserLoginData writes and that cleanUserData
            // clears.
            val sharedPreferences = context.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            // Stored values are JSON-encoded strings, so they are decoded back (an absent one is "")
            val userCPF = Gson().fromJson(sharedPreferences.getString("cpf", "\"\""), String::class.java)
            val userPassword = Gson().fromJson(sharedPreferences.getString("password", "\"\""), String::class.java)


            // If either value is missing, no request is made and cleanUser runs. The orEmpty calls
            // cover Gson returning null when the stored JSON is the literal null.
            if (userCPF != "" && userPassword != "") {
                val payload = mapOf(
                    "login" to userCPF.orEmpty(), "password" to userPassword.orEmpty()
                )
                retrofit.create(GolmobService::class.java).login(payload).enqueue(object : Callback<ApiReturn<LoginRes>> {
                    override fun onResponse(
                        call: Call<ApiReturn<LoginRes>>,
                        res: Response<ApiReturn<LoginRes>>
                    ) {
                        try {
                            // A response without a parsed body makes this !! throw, and the catch
                            // below treats that like an unsuccessful login and clears the user.
                            val ar = res.body()!!

                            // The token is saved before success is checked. If success is false,
                            // cleanUser still runs, but it leaves the "token" file alone, so that
                            // token stays stored.
                            if (ar.token != null) {
                                putToken(context, ar.token)
                            }

                            // putUser comes first, then PushUtils.setID, then the three fetches.
                            // Each fetch reads the token through getToken when it is built, so it
                            // uses the one just saved. Their responses can arrive in any order;
                            // each writes a different key, so the order of writes does not matter.
                            if (ar.success && ar.data != null) {
                                putUser(context, ar.data)
                                PushUtils.setID(context)
                                updateUserBillingData(context)
                                updateUserMembershipData(context)
                                updateUserPlanData(context)
                            } else {
                                // Clearing here also removes the stored login values, so the next
                                // updateUserData call with nothing stored goes straight to
                                // cleanUser without a request.
                                cleanUser(context)
                            }
                        } catch (_: Exception) {
                            cleanUser(context)
                        }
                    }

                    // Unlike an unsuccessful response, a transport failure leaves the login
                    // values, token and cached user exactly as they were.
                    override fun onFailure(call: Call<ApiReturn<LoginRes>>, t: Throwable) {
                        Log.d("ninja", "onFailure")
                    }
                })
            } else cleanUser(context)
        }

        /**
         * Fetches the membership data with the stored bearer token and saves it under "user_data".
         * Any response without success, without data or without a readable body wipes the whole
         * session, including the login values.
         */
        fun updateUserMembershipData(context: Context) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            val client = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()

            val retrofit = Retrofit.Builder()
                .baseUrl("https://api.example")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            retrofit
                .create(GolmobService::class.java)
                .getUserData("Bearer " + getToken(context))
                .enqueue(object : Callback<ApiReturn<UserDataRes>> {
                    override fun onResponse(
                        call: Call<ApiReturn<UserDataRes>>,
                        res: Response<ApiReturn<UserDataRes>>
                    ) {
                        try {
                            val ar = res.body()!!

                            // Both checks are needed: success alone does not guarantee data, and
                            // putUserData takes a non-null value.
                            if (ar.success && ar.data != null) {
                                putUserData(context, ar.data)
                            } else {
                                cleanUser(context)
                            }
                        } catch (_: Exception) {
                            cleanUser(context)
                        }
                    }

                    // A failed request (offline, timeout) keeps the stored session and data
                    override fun onFailure(call: Call<ApiReturn<UserDataRes>>, t: Throwable) {
                        Log.d("ninja", "onFailure")
                    }
                })
        }

        /**
         * Same flow as updateUserMembershipData, but the result goes to "user_billing_data". A
         * failed check here also clears the membership and plan keys that the sibling fetches may
         * already have written.
         */
        fun updateUserBillingData(context: Context) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            val client = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()

            val retrofit = Retrofit.Builder()
                .baseUrl("https://api.example")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            retrofit
                .create(GolmobService::class.java)
                .getUserBillingData("Bearer " + getToken(context))
                .enqueue(object : Callback<ApiReturn<UserBillingInfoRes>> {
                    override fun onResponse(
                        call: Call<ApiReturn<UserBillingInfoRes>>,
                        res: Response<ApiReturn<UserBillingInfoRes>>
                    ) {
                        try {
                            val ar = res.body()!!

                            if (ar.success && ar.data != null) {
                                putUserBillingData(context, ar.data)
                            } else {
                                cleanUser(context)
                            }
                        } catch (_: Exception) {
                            cleanUser(context)
                        }
                    }

                    // A failed request (offline, timeout) keeps the stored session and data
                    override fun onFailure(call: Call<ApiReturn<UserBillingInfoRes>>, t: Throwable) {
                        Log.d("ninja", "onFailure")
                    }
                })
        }

        /**
         * Same flow again for plan data, saved under "user_plan". Because the three fetches run
         * independently, one bad response can clear what the other two stored.
         */
        fun updateUserPlanData(context: Context) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            val client = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()

            val retrofit = Retrofit.Builder()
                .baseUrl("https://api.example")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            retrofit
                .create(GolmobService::class.java)
                .getUserPlanData("Bearer " + getToken(context))
                .enqueue(object : Callback<ApiReturn<UserPlanData>> {
                    override fun onResponse(
                        call: Call<ApiReturn<UserPlanData>>,
                        res: Response<ApiReturn<UserPlanData>>
                    ) {
                        try {
                            val ar = res.body()!!

                            if (ar.success && ar.data != null) {
                                putUserPlan(context, ar.data)
                            } else {
                                cleanUser(context)
                            }
                        } catch (_: Exception) {
                            cleanUser(context)
                        }
                    }

                    // A failed request (offline, timeout) keeps the stored session and data
                    override fun onFailure(call: Call<ApiReturn<UserPlanData>>, t: Throwable) {
                        Log.d("ninja", "onFailure")
                    }
                })
        }

        /**
         * Clears only the "userLogin" file; apply() writes in the background. PushUtils.setTags()
         * is then called, as it also is at the end of putUser.
         */
        fun cleanUserData(context: Context) {
            context.applicationContext.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().clear().apply()
            PushUtils.setTags()
        }

        /**
         * Stores the whole login result as JSON under "user". The plan, membership and billing
         * keys share this file, so a single clear in cleanUser removes them all.
         */
        fun putUser(context: Context, user: LoginRes) {
            val sharedPreferences = context.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
            sharedPreferences.edit().apply {
                putString("user", Gson().toJson(user))
                commit()
            }.commit()
            PushUtils.setTags()
        }

        /**
         * Increments and saves the counter on every call and returns the new value. A first call
         * ever returns 1 and a third call returns 3, so reading it changes it.
         */
        fun getUserRatingCount(context: Context): Int {
            val sp = context.applicationContext.getSharedPreferences("user_rating", Context.MODE_PRIVATE)
            val currentCount = sp.getInt("user_rating_count",0)
            sp.edit().apply {
                putInt("user_rating_count", currentCount + 1)
                commit()
            }.commit()
            return currentCount + 1
        }

        /**
         * Gson returns null for a null JSON string, so this gives null when no user has been
         * stored or after cleanUser.
         */
        fun getUser(context: Context): LoginRes? {
            val sharedPreferences = context.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
            val collectionType = object : TypeToken<LoginRes?>() {}.type
            val jsonObjectRes =
                sharedPreferences.getString("user", null)

            return Gson().fromJson(jsonObjectRes, collectionType)
        }

        /**
         * Writes the plan under "user_plan" in the "user" file, next to the login result;
         * updateUserPlanData calls it after a successful fetch.
         */
        fun putUserPlan(context: Context, userPlan: UserPlanData) {
            val sharedPreferences = context.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
            sharedPreferences.edit().apply {
                putString("user_plan", Gson().toJson(userPlan))
                commit()
            }.commit()
        }

        /**
         * Returns null when "user_plan" is absent, for example before the first plan fetch
         * succeeds or after the session is cleared.
         */
        fun getUserPlan(context: Context): UserPlanData? {
            val sharedPreferences = context.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
            val collectionType = object : TypeToken<UserPlanData?>() {}.type
            val jsonObjectRes =
                sharedPreferences.getString("user_plan", null)

            return Gson().fromJson(jsonObjectRes, collectionType)
        }

        /**
         * Writes the membership data under "user_data" in the "user" file;
         * updateUserMembershipData calls it after a successful fetch.
         */
        fun putUserData(context: Context, userData: UserDataRes) {
            val sharedPreferences = context.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
            sharedPreferences.edit().apply {
                putString("user_data", Gson().toJson(userData))
                commit()
            }.commit()
        }

        /**
         * Returns null when "user_data" is absent, for the same reasons as getUserPlan.
         */
        fun getUserData(context: Context): UserDataRes? {
            val sharedPreferences = context.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
            val collectionType = object : TypeToken<UserDataRes?>() {}.type
            val jsonObjectRes =
                sharedPreferences.getString("user_data", null)

            return Gson().fromJson(jsonObjectRes, collectionType)
        }

        /**
         * Writes the billing data under "user_billing_data" in the "user" file;
         * updateUserBillingData calls it after a successful fetch.
         */
        fun putUserBillingData(context: Context, userData: UserBillingInfoRes) {
            val sharedPreferences = context.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
            sharedPreferences.edit().apply {
                putString("user_billing_data", Gson().toJson(userData))
                commit()
            }.commit()
        }

        /**
         * Returns null when "user_billing_data" is absent.
         */
        fun getUserBillingData(context: Context): UserBillingInfoRes? {
            val sharedPreferences = context.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
            val collectionType = object : TypeToken<UserBillingInfoRes?>() {}.type
            val jsonObjectRes =
                sharedPreferences.getString("user_billing_data", null)

            return Gson().fromJson(jsonObjectRes, collectionType)
        }

        /**
         * Wipes the login values and the whole "user" file. The "token", "association", "news" and
         * "user_rating" files are not touched.
         */
        fun cleanUser(context: Context) {
            cleanUserData(context)
            context.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply()
        }

        /**
         * Stores signup choices in the "association" file, which cleanUser does not clear; only
         * cleanAssociation empties it.
         */
        fun putPlan(context: Context, plan: SignupUserPlanData) {
            val sharedPreferences = context.applicationContext.getSharedPreferences("association", Context.MODE_PRIVATE)
            sharedPreferences.edit().apply {
                putString("plan", Gson().toJson(plan))
                commit()
            }
        }

        /**
         * Returns null when no plan has been stored.
         */
        fun getPlan(context: Context): SignupUserPlanData? {
            val sharedPreferences = context.applicationContext.getSharedPreferences("association", Context.MODE_PRIVATE)
            val collectionType = object : TypeToken<SignupUserPlanData?>() {}.type
            val jsonObjectRes =
                sharedPreferences.getString("plan", null)

            return Gson().fromJson(jsonObjectRes, collectionType)
        }

        /**
         * Shares the "association" file with putPlan under a separate key, so cleanAssociation
         * removes both values together.
         */
        fun putPaymentForm(context: Context, plan: SignupPaymentPlan) {
            val sharedPreferences = context.applicationContext.getSharedPreferences("association", Context.MODE_PRIVATE)
            sharedPreferences.edit().apply {
                putString("paymentForm", Gson().toJson(plan))
                commit()
            }
        }

        /**
         * Returns null when no payment form has been stored.
         */
        fun getPaymentForm(context: Context): SignupPaymentPlan? {
            val sharedPreferences = context.applicationContext.getSharedPreferences("association", Context.MODE_PRIVATE)
            val collectionType = object : TypeToken<SignupPaymentPlan?>() {}.type
            val jsonObjectRes =
                sharedPreferences.getString("paymentForm", null)

            return Gson().fromJson(jsonObjectRes, collectionType)
        }


        fun cleanAssociation(context: Context) {
            context.applicationContext.getSharedPreferences("association", Context.MODE_PRIVATE).edit().clear().apply()
        }

        /**
         * Replaces the whole cached list on each call; elements are not merged with earlier ones.
         */
        fun putNews(context: Context, news: List<AIXNews>) {
            val sharedPreferences = context.applicationContext.getSharedPreferences("news", Context.MODE_PRIVATE)
            sharedPreferences.edit().apply {
                putString("news", Gson().toJson(news))
                commit()
            }
        }

        /**
         * Never returns null. A missing key makes Gson return null, which becomes an empty list.
         * Stored JSON that cannot be parsed throws, and the catch then clears the "news" file, so
         * later reads return an empty list without throwing again.
         */
        fun getNews(context: Context): ArrayList<AIXNews> {
            return try {
                val sharedPreferences = context.applicationContext.getSharedPreferences("news", Context.MODE_PRIVATE)
                // The element type is nullable, so a JSON null inside the stored array comes back
                // as a null entry in the list.
                val collectionType = object : TypeToken<ArrayList<AIXNews?>>() {}.type
                val jsonObjectRes =
                    sharedPreferences.getString("news", null)

                Gson().fromJson(jsonObjectRes, collectionType) ?: arrayListOf()
            } catch (ex: Exception) {
                context.applicationContext.getSharedPreferences("news", Context.MODE_PRIVATE).edit().clear().apply()
                arrayListOf()
            }
        }
    }
}
