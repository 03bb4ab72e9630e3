/*
 * Sends Firebase Analytics events and Crashlytics reports for the app through the single shared
 * `instance`, and also accepts installer events through the delegate interface. The settings
 * manager and the Firebase instance are read when that singleton is first built, so Injector and
 * App must already be set up by then. `initialize` switches collection on for both services, and
 * the event methods after it assume it has run.
 */
package com.fenlevan.scorpionapp.ui.util

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.melratec.installer.InstallerAppAnalyticsEventDelegate

class Analytics : InstallerAppAnalyticsEventDelegate {

    companion object {
        val instance = Analytics()
    }

    val settings: SettingsManager = Injector.instance.settings

    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(App.instance)

    fun initialize(context: Context) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
    }

    fun login() = firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN) {
        param(FirebaseAnalytics.Param.METHOD, "email")
        // Falls back to "Driver" when no user is stored, so the event always carries a type.
        param("userType", settings.user?.type ?: "Driver")
        param("userId", settings.userId)
    }

    fun screen(name: String) = firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
        param(FirebaseAnalytics.Param.SCREEN_NAME, name)
    }

    fun setCrashKey(name: String, value: String) = FirebaseCrashlytics.getInstance().setCustomKey(name, value)

    /**
     * The message is wrapped in a new Exception, so the recorded stack trace points here rather
     * than at the caller.
     */
    fun recordError(error: String) = FirebaseCrashlytics.getInstance().recordException(Exception(error))

    fun logCrashDetectionStarted() = firebaseAnalytics.logEvent("crash_detection_started") {
        param("userId", settings.userId)
    }

    fun logCrashDetected() = firebaseAnalytics.logEvent("crash_detected") {
        param("userId", settings.userId)
    }

    /**
     * Every map entry becomes a string parameter; `installerApp` below logs in the same way.
     */
    fun log(event: String, params: Map<String, String>) = firebaseAnalytics.logEvent(event) {
        params.forEach { (key, value) -> param(key, value) }
    }

    override fun installerApp(event: String, params: Map<String, String>) {
        firebaseAnalytics.logEvent(event) {
            params.forEach { (key, value) -> param(key, value) }
        }
    }
}
