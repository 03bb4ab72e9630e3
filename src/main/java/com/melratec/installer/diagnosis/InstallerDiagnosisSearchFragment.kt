/*
 * Lists the trackers that the host diagnosis activity currently knows and lets the user pick one.
 * On each timer tick a runnable is posted to the UI thread; it copies the activity's tracker list
 * into the adapter and redraws it. A tap on a row goes through the adapter to the
 * onTrackerSelected callback set by the owner. The screen also has a logo link to the vendor site,
 * the app version and a help dialog for trackers that do not appear.
 */
package com.melratec.installer.diagnosis

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melratec.installer.InstallerApp
import com.melratec.installer.R
import com.melratec.installer.data.Tracker
import com.melratec.installer.data.hexToByteArray
import com.melratec.utils.views.TimerFragment
import org.jetbrains.anko.browse

class InstallerDiagnosisSearchFragment() : TimerFragment() {
    /**
     * The lambda reads onTrackerSelected at tap time, so the callback can be assigned after
     * construction. While it is null, a tap does nothing.
     */
    val searchAdapter = InstallerDiagnosisSearchAdapter { onTrackerSelected?.invoke(it) }

    var onTrackerSelected: ((Tracker) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.diagnosis_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = searchAdapter
        requireView().findViewById<ImageView>(R.id.logo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.browse("https://www.vendor.example")
            }
        })
        requireView().findViewById<TextView>(R.id.version).text = InstallerApp.versionString
        // Shows an explanatory dialog whose only button closes it.
        requireView().findViewById<TextView>(R.id.notListed).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AlertDialog.Builder(activity!!, R.style.AlertDialog).apply {
                    setMessage(R.string.search_not_listed_message)
                    setNegativeButton(R.string.common_ok, NotListedOkClickListener )
                }.show()
            }
        })
        requireView().findViewById<TextView>(R.id.version).text = InstallerApp.versionString
    }

    /**
     * It holds no state, so one shared instance serves every dialog.
     */
    private object NotListedOkClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    // Debug helper that injects a test tracker built from a fixed advertisement
    private class DebugTrackerRunnable(private val fragment: InstallerDiagnosisSearchFragment) : Runnable {
        /**
         * Builds a tracker from a fixed MAC and advertisement and logs it at error level. It is
         * added only when the host is the diagnosis activity.
         */
        override fun run() {
            val trackerDummyAdv = Tracker("E0:40:00:0A:C0:11", "0AFF2C833CF00AC0110000".hexToByteArray())
            Log.e("ERROW", "Search fragment: $trackerDummyAdv");
            val activity = fragment.activity as? InstallerDiagnosisActivity
            if (activity != null) {
                activity.addTracker(trackerDummyAdv)
            }
        }
    }

    override fun timerLoop() {
        super.timerLoop()
        val activity = activity as? InstallerDiagnosisActivity
        if (activity != null) {
            // The adapter is changed only on the UI thread, so the refresh is posted rather than
            // run here.
            activity.runOnUiThread(TimerLoopRunnable(activity, this))
        }
    }

    // Refreshes the list with the trackers currently known to the activity
    private class TimerLoopRunnable(
        private val activity: InstallerDiagnosisActivity,
        private val fragment: InstallerDiagnosisSearchFragment
    ) : Runnable {
        override fun run() {
            // Replaces the whole list and redraws every row, since no per-item change is worked
            // out.
            fragment.searchAdapter.trackers = activity.getTrackers()
            fragment.searchAdapter.notifyDataSetChanged()
        }
    }

    // Debug helper that adds a mock tracker on click
    private class MockTrackerClickListener(private val fragment: InstallerDiagnosisSearchFragment) : View.OnClickListener {
        /**
         * Adds a mock tracker to the activity. Nothing happens if the host is any other activity.
         */
        override fun onClick(view: View?) {
            val activity = fragment.activity as? InstallerDiagnosisActivity
            if (activity != null) {
                activity.addTracker(Tracker.mock())
            }
        }
    }
}
