package com.fenlevan.scorpionapp.data.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

/** Captures its type argument: object : TypeReference<List<X>>() {}.type is List<X>. */
abstract class TypeReference<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments.first()
}

// Each getter gives null when the key is absent, holds JSON null, or holds another type.
fun JSONObject.getIntOrNull(key: String): Int? = opt(key) as? Int
fun JSONObject.getStringOrNull(key: String): String? = opt(key) as? String
fun JSONObject.getBooleanOrNull(key: String): Boolean? = opt(key) as? Boolean
fun JSONObject.getLongOrNull(key: String): Long? = (opt(key) as? Int)?.toLong() ?: opt(key) as? Long
fun JSONObject.getDoubleOrNull(key: String): Double? = (opt(key) as? Number)?.toDouble()
fun JSONObject.getJSONOrNull(key: String): JSONObject? = opt(key) as? JSONObject
fun JSONObject.getJSONArrayOrNull(key: String): JSONArray? = opt(key) as? JSONArray

@Suppress("UNCHECKED_CAST")
fun <T> JSONArray.toList(): List<T> = (0 until length()).map { get(it) as T }

@JvmName("toAnyList")
fun JSONArray.toList(): List<Any> = toList<Any>()

/** A null value is kept as JSON null. */
fun jsonOf(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply {
    pairs.forEach { (key, value) -> put(key, value ?: JSONObject.NULL) }
}
