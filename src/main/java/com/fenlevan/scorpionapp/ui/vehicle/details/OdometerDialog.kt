/*
 * Opens a dialog when constructed. Its number field shows the odometer converted from km to the
 * user's unit, or 0 when the odometer is unknown.
 */
package com.fenlevan.scorpionapp.ui.vehicle.details

import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.melratec.utils.Utils

/** Asks for the odometer in the user's unit; a whole number is handed to onEntered. */
class OdometerDialog(odometer: Double?, onEntered: (Int) -> Unit) {
    init {
        val activity = Utils.currentActivity
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // For example, 160.9344 km shows as 100 when the user's unit is miles.
            setText(UnitsUtils.convert(odometer ?: 0.0).toString())
        }
        // onEntered gets the number in the user's unit, not converted back to km. Text that is
        // empty or does not parse as an Int calls nothing.
        AlertDialog.Builder(activity)
            .setTitle(R.string.vehicle_details_odometer)
            .setView(input)
            .setPositiveButton(R.string.common_ok) { _, _ -> input.text.toString().toIntOrNull()?.let(onEntered) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
