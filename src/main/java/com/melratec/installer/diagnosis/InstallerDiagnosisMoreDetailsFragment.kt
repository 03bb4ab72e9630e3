/*
 * Shows live details of one tracker inside the diagnosis activity. Each timer tick looks the
 * tracker up again by MAC address in the activity's list, keeps it along with the newest internal
 * and external GPS fixes, and posts a redraw to the UI thread. If no tracker is held when the
 * redraw runs, the user is sent back to search and the timer stops.
 */
package com.melratec.installer.diagnosis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.melratec.installer.R
import com.melratec.installer.data.GPSSource
import com.melratec.installer.data.Tracker
import com.melratec.installer.data.TrackerGPS
import com.melratec.installer.diagnosis.views.InstallerMoreDetailsView
import com.melratec.utils.getText
import com.melratec.utils.toast
import com.melratec.utils.views.TimerFragment

class InstallerDiagnosisMoreDetailsFragment() : TimerFragment() {
    /**
     * This class only ever assigns a non-null value here. The no-argument constructor leaves it
     * null, and updateUI treats that as a lost connection.
     */
    var tracker: Tracker? = null
    var lastInternalGPS: TrackerGPS? = null
    var lastExternalGPS: TrackerGPS? = null

    constructor(tracker: Tracker): this() {
        updateTracker(tracker)
    }

    private fun updateTracker(tracker: Tracker) {
        this.tracker = tracker
        // Each snapshot carries at most one GPS fix, tagged with its source, so each field keeps
        // the newest fix of its own kind. A null gps or any other source leaves both fields as
        // they were.
        when (tracker.gps?.source) {
            GPSSource.INTERNAL -> lastInternalGPS = tracker.gps
            GPSSource.EXTERNAL -> lastExternalGPS = tracker.gps
            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.diagnosis_more_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This listener hard-casts the host to InstallerDiagnosisActivity and needs tracker to be
        // set by the time of the click.
        requireView().findViewById<Button>(R.id.openFobs).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                (activity as InstallerDiagnosisActivity).openFobSearch(tracker!!)
            }
        })
        // Both GPS rows start empty until the first redraw fills them.
        requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setInternalGps(null)
        requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setExternalGps(null)
    }

    override fun timerLoop() {
        super.timerLoop()
        val activity = activity as? InstallerDiagnosisActivity
        if (activity != null) {
            // If the tracker is no longer in the list, the previous snapshot stays and is drawn
            // again.
            val tracker = activity.getTrackers().find { it.macAddress == this.tracker?.macAddress }
            if (tracker != null) {
                updateTracker(tracker)
            }
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    updateUI()
                }
            })
        }
    }

    private fun updateUI() {
        if (tracker != null) {
            // The redraw runs later on the UI thread, so by then the fragment may have lost its
            // activity or been detached.
            if (activity != null && !isDetached && requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView) != null) {
                requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setTracker(tracker!!)
                requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setInternalGps(lastInternalGPS)
                requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setExternalGps(lastExternalGPS)
            }
        } else {
            val activity = activity as? InstallerDiagnosisActivity
            if (activity != null) {
                activity.openSearch()
                activity.toast(R.string.install_lost_connection.getText())
                timer?.cancel()
            }
        }
    }
}
