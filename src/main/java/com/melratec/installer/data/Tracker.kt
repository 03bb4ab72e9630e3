package com.melratec.installer.data

import com.melratec.installer.extensions.toHexString
import java.nio.ByteBuffer

/*
 * The tracker's manufacturer data (the advertisement's AD structure of type 0xFF), by byte:
 * 0-1 company id, 2-3 status, 4-6 the last three bytes of the MAC, 7 GPS source (1 internal,
 * 2 external, else no fix), then with a fix 8-11 latitude and 12-15 longitude, signed big-endian
 * integers in 1e-7 degrees.
 */
class Tracker(mac: String, val payload: ByteArray) {
    val macAddress = mac
    private val data = manufacturerData(payload)

    val gps: TrackerGPS? = data?.takeIf { it.size >= 16 }?.let {
        val source = when (it[7].toInt()) { 1 -> GPSSource.INTERNAL; 2 -> GPSSource.EXTERNAL; else -> null }
        val buffer = ByteBuffer.wrap(it, 8, 8)
        source?.let { TrackerGPS(source, buffer.int / 1e7, buffer.int / 1e7) }
    }

    fun isValid(): Boolean = data != null && data.size >= 7 &&
        data.copyOfRange(4, 7).toHexString().equals(macAddress.replace(":", "").takeLast(6), true)

    companion object {
        fun mock() = Tracker("E0:40:00:0A:C0:11", "0AFF2C833CF00AC0110000".hexToByteArray())

        /** The data of the first AD structure of type 0xFF, or null. */
        private fun manufacturerData(bytes: ByteArray): ByteArray? {
            var i = 0
            while (i + 1 < bytes.size && bytes[i] > 0) {
                val end = minOf(i + 1 + bytes[i], bytes.size)
                if (bytes[i + 1] == 0xFF.toByte()) return bytes.copyOfRange(i + 2, end)
                i = end
            }
            return null
        }
    }
}

enum class GPSSource { INTERNAL, EXTERNAL }

data class TrackerGPS(val source: GPSSource, val latitude: Double, val longitude: Double)

class FOB(val macAddress: String, val payload: ByteArray)

fun String.hexToByteArray(): ByteArray = chunked(2).map { it.toInt(16).toByte() }.toByteArray()
