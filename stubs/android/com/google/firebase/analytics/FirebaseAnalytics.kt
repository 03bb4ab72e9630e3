// Plain stand-in for Firebase Analytics (a remote service): events are recorded locally.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    val events = mutableListOf<Pair<String, Bundle>>()
    var collectionEnabled = false

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    /**
     * Records events even while collection is disabled, unlike the real SDK.
     */
    fun logEvent(name: String, params: Bundle?) {
        events.add(name to (params ?: Bundle()))
    }

    object Event {
        const val LOGIN = "login"
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val METHOD = "method"
        const val SCREEN_NAME = "screen_name"
    }

    companion object {
        private val instance = FirebaseAnalytics()
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
