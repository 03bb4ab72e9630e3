/*
 * Reads the logged-in user from JSON and writes it back under the same keys; distanceUnits,
 * timezone and alerts are var, so toJSON reflects changes made to them.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

class User(json: JSONObject) : Model(json), AccountHolder {
    enum class DistanceUnits { MILES, KMS }

    /**
     * 0 when the id is absent or not an integer.
     */
    val id: Int = json.getIntOrNull("id") ?: 0
    override val firstName = json.getStringOrNull("firstName")
    override val lastName = json.getStringOrNull("lastName")
    override val email = json.getStringOrNull("email")
    override val mobilePhone = json.getStringOrNull("mobilePhone")
    val type = json.getStringOrNull("type")
    /**
     * Only the exact string "KMS" gives kilometres; an absent or null value, or any other, such as
     * "kms", falls back to MILES.
     */
    override var distanceUnits = if (json.getStringOrNull("distanceUnits") == "KMS") DistanceUnits.KMS else DistanceUnits.MILES
    override var timezone = json.getStringOrNull("timezone")
    var alerts = json.getBooleanOrNull("alerts") ?: false
    val showGroups = json.getBooleanOrNull("showGroups") ?: false

    /**
     * distanceUnits is written by enum name, so it reads back unchanged through the check above.
     */
    override fun toJSON(): JSONObject = jsonOf(
        "id" to id,
        "firstName" to firstName,
        "lastName" to lastName,
        "email" to email,
        "mobilePhone" to mobilePhone,
        "type" to type,
        "distanceUnits" to distanceUnits.name,
        "timezone" to timezone,
        "alerts" to alerts,
        "showGroups" to showGroups
    )
}
