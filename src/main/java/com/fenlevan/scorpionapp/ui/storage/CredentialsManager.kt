package com.fenlevan.scorpionapp.ui.storage

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** The credentials of the last login, reused to prefill the email and to refresh the token. */
class CredentialsManager(context: Context) {
    data class Credential(val email: String, val password: String)

    private val prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE)

    @get:JvmName("credentialList")
    val credentials: List<Credential>
        get() {
            val array = JSONArray(prefs.getString("credentials", "[]"))
            return (0 until array.length()).map { array.getJSONObject(it) }
                .map { Credential(it.getString("email"), it.getString("password")) }
        }

    fun getCredentials(): List<Credential> = credentials

    /** Keeps one credential, the newest. */
    fun save(email: String, password: String) {
        val json = JSONArray().put(JSONObject().put("email", email).put("password", password))
        prefs.edit().putString("credentials", json.toString()).apply()
    }

    fun clear() = prefs.edit().remove("credentials").apply()
}
