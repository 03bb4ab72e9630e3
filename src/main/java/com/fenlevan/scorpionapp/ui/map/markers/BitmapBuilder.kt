package com.fenlevan.scorpionapp.ui.map.markers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.VehiclePosition.VehicleStatus

/** The map's marker images, each decoded once. */
object BitmapBuilder {
    private val cache = HashMap<Int, Bitmap>()

    fun get(context: Context, id: Int): Bitmap = cache.getOrPut(id) { BitmapFactory.decodeResource(context.resources, id) }

    fun getAlarmMarker(context: Context) = get(context, R.drawable.marker_alarm)
    fun getAlertMarker(context: Context) = get(context, R.drawable.marker_alert)

    /** A moving vehicle has no status marker: it gets the painted car marker. */
    fun getStatusMarker(context: Context, status: VehicleStatus): Bitmap? = when (status) {
        VehicleStatus.STOPPED -> get(context, R.drawable.marker_stopped)
        VehicleStatus.IDLE -> get(context, R.drawable.marker_idle)
        VehicleStatus.OFFLINE -> get(context, R.drawable.marker_offline)
        VehicleStatus.MOVING -> null
    }
}
