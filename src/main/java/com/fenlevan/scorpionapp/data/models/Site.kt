/*
 * Holds one site from the sign-on server's answer and writes it back to JSON under the same six
 * keys.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

/** A site of the sign-on server: where an email can log in, and with which app. */
class Site(json: JSONObject) : Model(json) {
    val brand = json.getStringOrNull("brand")
    val userType = json.getStringOrNull("userType")
    /**
     * A missing or non-boolean value counts as not an installer, so toJSON writes false rather
     * than null.
     */
    val isInstaller = json.getBooleanOrNull("isInstaller") ?: false
    val ratsId = json.getStringOrNull("ratsId")
    val logoUrl = json.getStringOrNull("logoUrl")
    val apiUrl = json.getStringOrNull("apiUrl")

    /**
     * Null fields are written as JSON null, not left out.
     */
    override fun toJSON(): JSONObject = jsonOf("brand" to brand, "userType" to userType, "isInstaller" to isInstaller,
        "ratsId" to ratsId, "logoUrl" to logoUrl, "apiUrl" to apiUrl)
}
