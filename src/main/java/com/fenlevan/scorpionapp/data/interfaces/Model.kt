package com.fenlevan.scorpionapp.data.interfaces

import org.json.JSONObject

/**
 * A model built from its JSON. Nested models are built reflectively through their last
 * constructor, so each model keeps a single (JSONObject) constructor.
 */
abstract class Model(json: JSONObject) {
    abstract fun toJSON(): JSONObject

    fun toJSONString(): String? = toJSON().toString()
}
