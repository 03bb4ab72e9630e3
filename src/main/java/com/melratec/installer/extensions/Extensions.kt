/*
 * Small helpers for hex text and for passing an InstallerAddress through an Intent as JSON under
 * "address".
 */
package com.melratec.installer.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenlevan.scorpionapp.data.models.installer.InstallerAddress
import com.melratec.utils.activity
import org.json.JSONObject

/**
 * Two upper-case hex digits per byte; for example, bytes 0x0A and 0xC0 give "0AC0".
 */
fun ByteArray.toHexString(): String = joinToString("") { "%02X".format(it) }

fun Context.getActivity(): Activity? = activity

fun getIntentParam(address: InstallerAddress): Pair<String, Any?> = "address" to address.toJSONString()

/**
 * Reads back what getIntentParam stored; null when the extra is absent.
 */
fun Intent.getParamAddress(): InstallerAddress? = getStringExtra("address")?.let { InstallerAddress(JSONObject(it)) }
