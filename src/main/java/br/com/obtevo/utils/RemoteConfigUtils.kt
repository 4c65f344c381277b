/*
 * Wraps Firebase Remote Config in a singleton that loads XML defaults and starts a fetch when
 * first accessed. Fetched values are activated only after a successful fetch. The two feature
 * checks return constants and do not read the config.
 */
package br.com.obtevo.utils

import br.com.obtevo.R

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object RemoteConfigUtils {

    private const val ADD_CARD_ENABLED = "change_card_enabled"
    private const val CHANGE_PLAN_ENABLED = "change_plan_enabled"
    private const val PAYMENT_HISTORY_ENABLED = "payment_history_enabled"
    private const val BOLETO_PUSH_ENABLED = "boleto_push_enabled"

    private lateinit var remoteConfig:FirebaseRemoteConfig

    init {
        remoteConfig = FirebaseRemoteConfig.getInstance().apply {
            setDefaults(R.xml.remote_config_defaults)
        }

        updateValues()
    }

    fun updateValues() {
        remoteConfig.run {
            // The cache expiry is 0 seconds in developer mode, so every call fetches; otherwise it
            // is 3600 seconds, so repeated calls within an hour reuse cached values.
            val cacheExpiration: Long = if (info.configSettings.isDeveloperModeEnabled) {
                0
            } else {
                3600
            }
            fetch(cacheExpiration).addOnCompleteListener {
                if (it.isSuccessful) remoteConfig.activateFetched()
            }
        }
    }

    fun isChangePlanEnabled(): Boolean {
        return false
    }

    fun isPaymentHistoryEnabled(): Boolean {
            return true
    }
}
