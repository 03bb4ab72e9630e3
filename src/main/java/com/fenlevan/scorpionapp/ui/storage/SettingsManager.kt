/*
 * Wraps one private SharedPreferences file in typed properties, each reading and writing its own
 * key. Every write goes through the put helpers, which call apply, so a change is visible to the
 * next read at once and saved to disk in the background. String keys read as null when never set,
 * and booleans read as false; the two host URLs and the map style fall back to build-time or
 * resource defaults instead. The user is kept as a JSON string and parsed again on every read.
 * resetUserData clears the login state and keeps the site, mode and display settings.
 */
package com.fenlevan.scorpionapp.ui.storage

import android.content.Context
import android.content.SharedPreferences
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.User
import com.melratec.utils.getText
import org.json.JSONObject

/** The app's settings and the logged-in user's data, kept in SharedPreferences. */
class SettingsManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Null when the key was never written or was written as null.
     */
    private fun string(key: String) = prefs.getString(key, null)
    /**
     * A null value removes the key, so the matching getter then returns its default.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /** The app's API host, set at login from the chosen site; the installer reads it as baseUrl. */
    var APIUrl: String
        get() = string("APIUrl") ?: BuildConfig.API_HOST_SHORT
        set(value) = put("APIUrl", value)
    /**
     * Same value as APIUrl, including its BuildConfig fallback when nothing is stored.
     */
    val baseUrl: String get() = APIUrl

    /** The sign-on host. */
    var ssoUrl: String
        get() = string("ssoUrl") ?: BuildConfig.SSO_URL
        set(value) = put("ssoUrl", value)

    /**
     * Null again after resetUserData.
     */
    fun getToken(): String? = string("token")
    fun setToken(token: String?) = put("token", token)

    var isDriverMode: Boolean
        get() = prefs.getBoolean("isDriverMode", false)
        set(value) = put("isDriverMode", value)
    var isInstallerMode: Boolean
        get() = prefs.getBoolean("isInstallerMode", false)
        set(value) = put("isInstallerMode", value)
    var brand: String?
        get() = string("brand")
        set(value) = put("brand", value)
    var ratsId: String?
        get() = string("ratsId")
        set(value) = put("ratsId", value)
    var logoUrl: String?
        get() = string("logoUrl")
        set(value) = put("logoUrl", value)

    var lockOnExit: Boolean
        get() = prefs.getBoolean("lockOnExit", false)
        set(value) = put("lockOnExit", value)
    var useGMaps: Boolean
        get() = prefs.getBoolean("useGMaps", false)
        set(value) = put("useGMaps", value)
    var showSpeedOnMap: Boolean
        get() = prefs.getBoolean("showSpeedOnMap", false)
        set(value) = put("showSpeedOnMap", value)

    /**
     * Parsed from the stored JSON on each access, so each read builds a new User; setting null
     * removes the stored user.
     */
    var user: User?
        get() = string("user")?.let { User(JSONObject(it)) }
        set(value) = put("user", value?.toJSON()?.toString())
    val userId: String? get() = user?.id?.toString()
    /**
     * False when no user is stored, as well as when the flag is false or null.
     */
    val showGroups: Boolean get() = user?.showGroups == true

    /** The string ids of the map styles, in the order the account screen lists them. */
    val mapStyles = listOf(R.string.account_maps_normal, R.string.account_maps_satellite,
        R.string.account_maps_hybrid, R.string.account_maps_terrain, R.string.account_maps_dark)
    /**
     * The stored value is a name string; with none stored, the text of account_maps_normal is
     * returned, which is the first entry of mapStyles.
     */
    fun getMapStyle(): String = string("mapStyle") ?: getText(R.string.account_maps_normal)
    fun setMapStyle(name: String) = put("mapStyle", name)

    fun getPin(): String? = string("pin")
    fun setPin(pin: String?) = put("pin", pin)
    fun getBioLogin(): Boolean = prefs.getBoolean("bioLogin", false)
    fun setBioLogin(enabled: Boolean) = put("bioLogin", enabled)

    /** Logs the user out: token, user and PIN are dropped. */
    fun resetUserData() {
        // The three keys are removed in one edit. APIUrl, ssoUrl, the modes, brand and display
        // settings stay.
        prefs.edit().remove("token").remove("user").remove("pin").apply()
    }
}
