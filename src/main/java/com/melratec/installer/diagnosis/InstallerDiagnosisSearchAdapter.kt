/*
 * Binds each tracker of the trackers list to a padded TextView that shows its MAC.
 */
package com.melratec.installer.diagnosis

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melratec.installer.data.Tracker

/** One row per tracker, showing its MAC; a click hands the tracker to onClick. */
class InstallerDiagnosisSearchAdapter(val onClick: (Tracker) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning a new list does not notify the RecyclerView; the caller must call a notify method
     * after it.
     */
    var trackers: List<Tracker> = emptyList()

    override fun getItemCount() = trackers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(40, 40, 40, 40) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tracker = trackers[position]
        (holder.itemView as TextView).text = tracker.macAddress
        // The listener is set on every bind, so a recycled view hands over the tracker now at its
        // position.
        holder.itemView.setOnClickListener { onClick(tracker) }
    }
}
