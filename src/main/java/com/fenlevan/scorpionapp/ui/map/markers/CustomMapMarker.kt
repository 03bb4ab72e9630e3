package com.fenlevan.scorpionapp.ui.map.markers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.melratec.utils.color

object CustomMapMarker {
    /**
     * The marker of a moving vehicle, pointing east: the map turns it by bearing - 90. With "show
     * speed on map" set, the vehicle's speed in the user's unit is painted across it.
     */
    fun paintCarMarker(context: Context, vehicle: Vehicle): Bitmap {
        val marker = BitmapBuilder.get(context, R.drawable.marker_moving)
        val settings = Injector.instance.settings
        val speed = vehicle.position?.speed
        if (!settings.showSpeedOnMap || speed == null) return marker
        val unit = if (UnitsUtils.miles) R.string.map_speed_mph else R.string.map_speed_kmh
        val text = context.getString(unit, UnitsUtils.convert(speed))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = R.color.theme_text.color
            textAlign = Paint.Align.CENTER
            textSize = marker.height / 4f
            // Smaller where the text would not fit in nine tenths of the marker's width.
            textSize = minOf(textSize, textSize * marker.width * 0.9f / measureText(text))
        }
        return marker.copy(Bitmap.Config.ARGB_8888, true).also {
            Canvas(it).drawText(text, it.width / 2f, (it.height + paint.textSize) / 2, paint)
        }
    }
}
