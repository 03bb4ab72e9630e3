package com.fenlevan.scorpionapp.ui.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

/** Groups items that lie close together at a zoom level, and draws a group's icon with its count. */
class FleetClusterIconRenderer(private val cellPx: Int = 64) {

    /** Items falling in the same cellPx square of the world map at zoom form one group. */
    fun group(items: List<MapItem>, zoom: Float): List<List<MapItem>> {
        val world = 256 * 2.0.pow(zoom.toDouble()) / cellPx
        return items.groupBy {
            val y = (1 - ln(tan(PI / 4 + Math.toRadians(it.lat) / 2)) / PI) / 2
            floor((it.lng + 180) / 360 * world) to floor(y * world)
        }.values.toList()
    }

    fun render(count: Int): Bitmap {
        val size = 96
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x30, 0x3F, 0x9F) }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.color = Color.WHITE
        paint.textSize = size / 2.5f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(count.toString(), size / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2, paint)
        return bitmap
    }
}
