/*
 * Keeps the MAC and the two fixes and rebuilds the whole text from install_more_details whenever
 * any one of them changes. The setters can therefore be called in any order, and each call shows
 * the latest of all three.
 */
package com.melratec.installer.diagnosis.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.melratec.installer.R
import com.melratec.installer.data.Tracker
import com.melratec.installer.data.TrackerGPS

/** A tracker's MAC with its last internal and external GPS fix ("--" when there is none). */
class InstallerMoreDetailsView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private var mac = ""
    private var internal: TrackerGPS? = null
    private var external: TrackerGPS? = null

    fun setTracker(tracker: Tracker) { mac = tracker.macAddress; show() }
    fun setInternalGps(gps: TrackerGPS?) { internal = gps; show() }
    fun setExternalGps(gps: TrackerGPS?) { external = gps; show() }

    private fun show() {
        text = context.getString(R.string.install_more_details, mac, internal.text(), external.text())
    }

    /**
     * For example, a fix at 51.5, -0.12 shows "51.5, -0.12", and a null one shows "--".
     */
    private fun TrackerGPS?.text() = if (this == null) "--" else "$latitude, $longitude"
}
