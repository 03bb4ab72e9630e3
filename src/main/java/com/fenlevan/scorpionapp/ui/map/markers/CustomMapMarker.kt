package com.fenlevan.scorpionapp.ui.map.markers

import android.content.Context
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle

object CustomMapMarker {
    /** The marker of a moving vehicle, pointing east: the map turns it by bearing - 90. */
    fun paintCarMarker(context: Context, vehicle: Vehicle) = BitmapBuilder.get(context, R.drawable.marker_moving)
}
