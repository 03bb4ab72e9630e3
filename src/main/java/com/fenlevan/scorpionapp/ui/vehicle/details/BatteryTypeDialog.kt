/*
 * Opens a single-choice list of battery types, labelled by their toString, as soon as it is
 * constructed.
 */
package com.fenlevan.scorpionapp.ui.vehicle.details

import android.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.melratec.utils.Utils

/** Lists the battery types on the foreground activity, the current one checked. */
class BatteryTypeDialog(types: List<Vehicle.BatteryType>, current: Vehicle.BatteryType?, onSelected: (Vehicle.BatteryType) -> Unit) {
    init {
        // indexOf gives -1 when current is null or not in types, so then no row is checked.
        AlertDialog.Builder(Utils.currentActivity)
            .setTitle(R.string.vehicle_details_battery_type)
            .setSingleChoiceItems(types.map { it.toString() }.toTypedArray(), types.indexOf(current)) { dialog, which ->
                dialog.dismiss()
                // The dialog is dismissed first, then which, the tapped row's index into types,
                // picks the type.
                onSelected(types[which])
            }
            .show()
    }
}
