// Stand-in for Firebase Remote Config (not served here): serves the defaults from the app's XML resource; a fetch
// succeeds with no new values, so the defaults stand.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import com.google.android.gms.tasks.Task
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfigSettings(val isDeveloperModeEnabled: Boolean)

class FirebaseRemoteConfigInfo(val configSettings: FirebaseRemoteConfigSettings)

class FirebaseRemoteConfig private constructor() {

    /**
     * Developer mode is always off here, while Firebase reports whatever setConfigSettings last
     * set.
     */
    val info = FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings(false))
    val defaults: MutableMap<String, String> = LinkedHashMap()
    var lastFetchCacheExpirationSeconds: Long? = null

    /** Reads Firebase's defaults format: <defaultsMap><entry><key>k</key><value>v</value></entry>…</defaultsMap>. */
    fun setDefaults(resourceId: Int) {
        val app = checkNotNull(ActivityThread.currentApplication()) { "No Application to read resources from" }
        val parser = app.resources.getXml(resourceId)
        try {
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        tag = parser.name
                        when (tag) {
                            "entry" -> { key = null; value = null }
                            "value" -> value = ""
                        }
                    }
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text.trim()
                        "value" -> value = parser.text.trim()
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "entry" && key != null && value != null) defaults[key] = value
                        tag = null
                    }
                }
                event = parser.next()
            }
        } finally {
            parser.close()
        }
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> {
        lastFetchCacheExpirationSeconds = cacheExpirationSeconds
        return Task(true, null)
    }

    /** Nothing is ever fetched, so there is nothing to activate. */
    fun activateFetched(): Boolean = false

    fun getString(key: String): String = defaults[key] ?: ""

    /**
     * Firebase also reads "t" and "y", in any case, as true; here only these four spellings count.
     */
    fun getBoolean(key: String): Boolean = defaults[key]?.trim()?.lowercase() in setOf("true", "1", "yes", "on")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
