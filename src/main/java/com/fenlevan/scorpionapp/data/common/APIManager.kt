package com.fenlevan.scorpionapp.data.common

import android.os.Handler
import android.os.Looper
import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

interface APIManagerDataProvider {
    val baseUrl: String
    val token: String?
}

enum class APIRequestMethod { GET, POST, PUT, DELETE }

/** A response whose data is the body's JSON object, null when there is none. */
class APIResponse(val data: JSONObject?)

/** statusCode is 0 when no answer came back at all, or none that could be read. */
class APIError(val statusCode: Int, val message: String?)

/**
 * Calls https://<provider.baseUrl>/<path> and answers on the main thread. An authenticated call
 * sends basic credentials with the token as user. With logging on, each call is logged. Calls run
 * one at a time, in the order they are made, so that a later change is not overtaken by an earlier one.
 */
class APIManager(private val provider: APIManagerDataProvider, private val logging: Boolean) {
    private val client = OkHttpClient.Builder().dispatcher(Dispatcher().apply { maxRequestsPerHost = 1 }).build()
    private val main = Handler(Looper.getMainLooper())

    fun request(
        authenticated: Boolean,
        method: APIRequestMethod,
        path: String,
        success: (APIResponse) -> Unit,
        error: ((APIError) -> Unit)?,
        body: JSONObject? = null
    ) {
        val builder = Request.Builder().url("https://${provider.baseUrl}/$path")
        val requestBody = if (method == APIRequestMethod.GET) null
            else (body ?: JSONObject()).toString().toRequestBody("application/json".toMediaType())
        builder.method(method.name, requestBody)
        if (authenticated) provider.token?.let { builder.addHeader("Authorization", Credentials.basic(it, "")) }
        if (logging) Log.d("APIManager", "${method.name} $path")
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { error?.invoke(APIError(0, e.message)) }
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.use { it.body?.string() }
                val json = try {
                    if (text.isNullOrBlank()) null else JSONObject(text)
                } catch (e: Exception) {
                    null
                }
                main.post {
                    if (response.isSuccessful) success(APIResponse(json))
                    else error?.invoke(APIError(response.code, json?.optString("message") ?: response.message))
                }
            }
        })
    }
}
