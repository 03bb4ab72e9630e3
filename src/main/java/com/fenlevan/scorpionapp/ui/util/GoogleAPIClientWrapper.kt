/*
 * Does its work in the constructor. Among the enabled providers it takes the newest cached fix and
 * passes it to onLocation at once; without one, it asks the first enabled provider for a single
 * update on the main looper.
 */
package com.fenlevan.scorpionapp.ui.util

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/** Delivers the device's location once, from the platform LocationManager; nothing without permission. */
class GoogleAPIClientWrapper(context: Context, onLocation: (Location) -> Unit) {
    init {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            val providers = manager.getProviders(true)
            // Providers with no cached fix drop out, and the greatest time wins.
            val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            // With no enabled provider, onLocation is never called. A missing permission ends
            // quietly in the catch.
            if (last != null) onLocation(last)
            else providers.firstOrNull()?.let { manager.requestSingleUpdate(it, LocationListener { onLocation(it) }, Looper.getMainLooper()) }
        } catch (e: SecurityException) {
        }
    }
}
