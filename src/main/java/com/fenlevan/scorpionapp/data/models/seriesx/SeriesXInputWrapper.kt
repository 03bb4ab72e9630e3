/*
 * Reads a wrapped input, unwraps it into a SeriesXInput and writes the same nesting back.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

/** A model's input as the server wraps it: {"input": {"id", "input"}}. */
class SeriesXInputWrapper(json: JSONObject) : Model(json) {
    /**
     * Null when "input" is absent or not an object.
     */
    val input = json.getJSONOrNull("input")?.let(::SeriesXInput)

    override fun toJSON(): JSONObject = jsonOf("input" to input?.toJSON())
}

class SeriesXInput(json: JSONObject) : Model(json) {
    /**
     * getInt and getString throw when a key is missing, so an incomplete input cannot be built.
     */
    val id = json.getInt("id")
    val input: String = json.getString("input")

    override fun toJSON(): JSONObject = jsonOf("id" to id, "input" to input)
}
