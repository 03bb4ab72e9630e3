/*
 * Reads one vehicle type, by id and name, for a searchable list whose search matches the name.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

class SeriesXVehicleType(json: JSONObject) : Model(json), SearchableIdReferenceable {
    /**
     * Both keys are required; a missing one makes the constructor throw.
     */
    override val id = json.getInt("id")
    val name: String = json.getString("name")

    override fun toJSON(): JSONObject = jsonOf("id" to id, "name" to name)

    override fun getSearchTitle() = name
}
