/*
 * Reads a vehicle from the JSON string in the "vehicle" extra and builds a vertical list with one
 * SettingsLabelRow for each Modes value. Each row's title is the mode's title and its label is the
 * mode's state. state pairs each mode's active check with an end time, and only noAlerts,
 * transport and garage have one. The result is set to OK on every creation, so a caller waiting
 * for OK reacts whenever this screen was opened.
 */
package com.fenlevan.scorpionapp.ui.vehicle.modes

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.modelextensions.Modes
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isGarageModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isNoAlertsModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isTransportModeActive
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsLabelRow
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.getText
import com.melratec.utils.timestampToFullDate
import kotlinx.android.synthetic.main.settings_row.view.title
import org.json.JSONObject

/** Shows each mode of the vehicle given as JSON under "vehicle": off, on, or the end of a timed mode. */
class VehicleModesActivity : BaseActivity() {
    override fun toolbar() = CustomToolbar(this, R.string.vehicle_modes_title.getText(), BackToolbarButton(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is required; without it the !! throws.
        val vehicle = Vehicle(JSONObject(intent.getStringExtra("vehicle")!!))
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            Modes.values().forEach { mode ->
                addView(SettingsLabelRow(context).apply {
                    title.setText(mode.title)
                    label.text = state(vehicle, mode)
                })
            }
        })
        setResult(Activity.RESULT_OK)
    }

    private fun state(vehicle: Vehicle, mode: Modes): String {
        // The when is used as a value, so it must cover every Modes value; a new mode needs its
        // own branch here.
        val (on, end) = when (mode) {
            Modes.noAlerts -> vehicle.isNoAlertsModeActive() to vehicle.noAlertsModeEnd
            Modes.transport -> vehicle.isTransportModeActive() to vehicle.transportModeEnd
            Modes.garage -> vehicle.isGarageModeActive() to vehicle.garageModeEnd
            // privacyMode and zeroSpeedMode are nullable, and null counts as off.
            Modes.privacy -> (vehicle.privacyMode == true) to null
            Modes.zeroSpeed -> (vehicle.zeroSpeedMode == true) to null
        }
        // Off wins over any end time. An active mode with an end time shows it as a full date; one
        // without shows common_on.
        return if (!on) R.string.common_off.getText() else end?.timestampToFullDate() ?: R.string.common_on.getText()
    }
}
