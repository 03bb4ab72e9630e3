/*
 * Reads one vehicle variant for a searchable list, with an optional document link.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

/** downloadLink is null for a variant whose document must be requested. */
class SeriesXVariant(json: JSONObject) : Model(json), SearchableIdReferenceable {
    override val id = json.getInt("id")
    val name: String = json.getString("name")
    /**
     * Optional, unlike id and name, which throw when absent; toJSON writes it as JSON null when
     * unset.
     */
    val downloadLink = json.getStringOrNull("downloadLink")

    override fun toJSON(): JSONObject = jsonOf("id" to id, "name" to name, "downloadLink" to downloadLink)

    override fun getSearchTitle() = name
}
