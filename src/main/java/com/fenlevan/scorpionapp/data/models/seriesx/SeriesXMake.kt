/*
 * Reads one vehicle make, tied to a vehicle type by vehicleTypeId, for a searchable list.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

class SeriesXMake(json: JSONObject) : Model(json), SearchableIdReferenceable {
    /**
     * Required: a missing id, name or vehicleTypeId makes the constructor throw.
     */
    override val id = json.getInt("id")
    val name: String = json.getString("name")
    val vehicleTypeId = json.getInt("vehicleTypeId")

    override fun toJSON(): JSONObject = jsonOf("id" to id, "name" to name, "vehicleTypeId" to vehicleTypeId)

    override fun getSearchTitle() = name
}
