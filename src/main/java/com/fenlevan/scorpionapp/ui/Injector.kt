/*
 * Keeps one app-wide Injector, created by init from the Application, and hands out its settings,
 * credentials and current context.
 */
package com.fenlevan.scorpionapp.ui

import android.app.Application
import android.content.Context
import com.fenlevan.scorpionapp.ui.storage.CredentialsManager
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.melratec.utils.Utils

/** Hands out the app's shared objects. */
class Injector(private val application: Application) {
    /**
     * Renamed for the JVM because the property's default getter, getSettings, would clash with the
     * function of that name below; the same holds for credentials.
     */
    @get:JvmName("settingsManager")
    val settings = SettingsManager(application)
    @get:JvmName("credentialsManager")
    val credentials = CredentialsManager(application)

    /** The foreground activity when there is one, else the application. */
    @get:JvmName("currentContext")
    val context: Context get() = Utils.currentActivity ?: application

    fun getSettings(): SettingsManager = settings
    fun getCredentials(): CredentialsManager = credentials
    fun getContext(): Context = context

    companion object {
        /**
         * instance throws until init has run, as this lateinit field is unset until then.
         */
        private lateinit var injector: Injector
        @get:JvmName("injector")
        val instance: Injector get() = injector
        fun getInstance(): Injector = injector

        fun init(application: Application) {
            injector = Injector(application)
        }
    }
}
