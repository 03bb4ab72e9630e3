/*
 * Holds an editable installation address and writes its five fields back to JSON.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

/** An installation address; country is a name code such as "GB". */
class InstallerAddress(json: JSONObject) : Model(json) {
    var address = json.getStringOrNull("address")
    var addressLine2 = json.getStringOrNull("addressLine2")
    var county = json.getStringOrNull("county")
    var postcode = json.getStringOrNull("postcode")
    var country = json.getStringOrNull("country")

    /**
     * Uses the same keys it reads, so an edited address can be sent back; unset fields go as JSON
     * null.
     */
    override fun toJSON(): JSONObject = jsonOf("address" to address, "addressLine2" to addressLine2,
        "county" to county, "postcode" to postcode, "country" to country)
}
