// Plain stand-in for Firebase Crashlytics (a remote service): keys and errors are recorded locally.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    val keys = mutableMapOf<String, String>()
    val exceptions = mutableListOf<Throwable>()
    var collectionEnabled = false

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun setCustomKey(key: String, value: String) {
        keys[key] = value
    }

    fun recordException(throwable: Throwable) {
        exceptions.add(throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
