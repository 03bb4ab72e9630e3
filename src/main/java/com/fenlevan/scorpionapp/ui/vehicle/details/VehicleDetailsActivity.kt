/*
 * Shows one vehicle's details as label rows, built from a JSON string passed in the launching
 * intent, and lets the user edit the battery type and odometer in place. onCreate parses the
 * vehicle and calls populateData, which fills every row and attaches its click handlers.
 * onActivityResult fetches the vehicle again from VehicleRepository after a screen started from
 * here returns OK, then runs populateData again. Edits change the held vehicle and the row first,
 * then send the vehicle to the repository; only the battery edit is rolled back if that call
 * fails.
 */
package com.fenlevan.scorpionapp.ui.vehicle.details

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Size
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isGarageModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isLastServiceSet
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isNoAlertsModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSubscriptionValid
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isTransportModeActive
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsCheckMarkRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsLabelRow
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.ToolbarButton
import com.fenlevan.scorpionapp.ui.vehicle.modes.VehicleModesActivity
import com.fenlevan.scorpionapp.ui.vehicles.vehicle.VehicleActivity
import com.melratec.utils.getActivity
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.getText
import com.melratec.utils.setVisible
import com.melratec.utils.splitBuildConfigArray
import com.melratec.utils.tint
import com.melratec.utils.timestampToFullDate
import com.melratec.utils.views.DropdownToast
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

class VehicleDetailsActivity: BaseActivity() {

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(
            context = getActivity() as AppCompatActivity,
            title = R.string.vehicle_details_title.getText(),
            leftButton = BackToolbarButton(this),
            rightButton = object : ToolbarButton() {


                override fun onToolBarButtonClicked() {
                    // The vehicle is read when the button is clicked, so the id is taken from
                    // whichever vehicle onCreate or onActivityResult assigned most recently.
                    AnkoInternals.internalStartActivity(this@VehicleDetailsActivity, VehicleActivity::class.java, arrayOf("vehicleId" to vehicle.id))
                }

                override fun getDrawable(): Drawable? = R.drawable.vehicle_location_icon.getDrawable().tint(R.color.theme_topbar_icon.getColor())

                override fun getSize(toolbarHeight: Int): Size = Size(0, 0)

                override fun getTag(): String = "location"

                override fun onDestroy() {}

            }
        )
    }

    /**
     * Assigned in onCreate and replaced after a successful refresh in onActivityResult; reading it
     * before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var vehicle: Vehicle
    /**
     * Names in the build-config list that fromString cannot map are dropped by mapNotNull, so an
     * empty result hides the battery row and makes its click do nothing.
     */
    private val batteryTypes = BuildConfig.SUPPORTED_BATTERY_TYPES.splitBuildConfigArray().mapNotNull { Vehicle.BatteryType.fromString(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vehicle_details)
        // The launcher must supply a "vehicle" extra holding the vehicle's JSON, which is parsed
        // before any view is filled.
        vehicle = Vehicle(JSONObject(intent.getStringExtra("vehicle")))
        Analytics.instance.log("vehicle_view", mapOf("type" to vehicle.type.string))
        populateData()
        // Set up front, so the caller gets RESULT_OK whenever this screen closes, whether or not
        // anything was edited.
        setResult(Activity.RESULT_OK)
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any OK result triggers a refetch; the empty failure
        // callback leaves the old data on screen.
        if (resultCode == Activity.RESULT_OK) {
            VehicleRepository.getVehicle(vehicle.id, false, {
                vehicle = it
                populateData()
            }, {})
        }
    }

    /**
     * Safe to call more than once: every label is overwritten, and setOnClickListener replaces
     * rather than adds listeners, so repeated refreshes do not stack handlers.
     */
    private fun populateData() {
        findViewById<SettingsLabelRow>(R.id.batteryType).apply {
            setVisible(batteryTypes.isNotEmpty())
        }
        // A missing position or timestamp shows "--" rather than a date.
        findViewById<SettingsLabelRow>(R.id.lastUpdated).label.text = vehicle.position?.timestamp?.timestampToFullDate() ?: "--"
        // A null odometer is shown as the converted value of 0.0.
        findViewById<SettingsLabelRow>(R.id.odometer).label.text = SpannableStringBuilder("${UnitsUtils.convert(vehicle.odometer ?: 0.0)}")
        findViewById<SettingsLabelRow>(R.id.type).label.text = vehicle.type.string
        findViewById<SettingsLabelRow>(R.id.model).label.text = vehicle.model
        findViewById<SettingsLabelRow>(R.id.colour).label.text = vehicle.colour
        findViewById<SettingsLabelRow>(R.id.vin).label.text = vehicle.vin
        findViewById<SettingsLabelRow>(R.id.description).label.text = vehicle.description ?: "--"
        findViewById<SettingsLabelRow>(R.id.averageMPG).label.text = R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.averageCO2).label.text = R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.fuelType).label.text = vehicle.fuelType
        findViewById<SettingsLabelRow>(R.id.serviceDate).label.text = R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.unitId).label.text = vehicle.unitId.toString()
        // The install check mark is ticked only when installComplete is exactly 1.
        findViewById<SettingsCheckMarkRow>(R.id.install).setValue(vehicle.installComplete == 1)
        // These two lines overwrite the "off" text set a few lines above for the same rows, so the
        // numbers are what the user sees.
        findViewById<SettingsLabelRow>(R.id.averageMPG).label.text = vehicle.avgMPG.toString() + " mpg"
        findViewById<SettingsLabelRow>(R.id.averageCO2).label.text = vehicle.co2.toString() + " g/km"

        // The same overwrite pattern applies here: the earlier "off" text for serviceDate is
        // always replaced by the date or "Not set".
        if (vehicle.isLastServiceSet())
            findViewById<SettingsLabelRow>(R.id.serviceDate).label.text = vehicle.lastService.toString()
        else
            findViewById<SettingsLabelRow>(R.id.serviceDate).label.text = "Not set"
        // A battery type outside the supported list, including when that list is empty, is shown
        // as "N/A".
        if (batteryTypes.contains(vehicle.batteryType)) {
            findViewById<SettingsLabelRow>(R.id.batteryType).label.text = vehicle.batteryType.toString()
        } else {
            findViewById<SettingsLabelRow>(R.id.batteryType).label.text = "N/A"
        }

        // Comparing with true makes a null flag read as off.
        findViewById<SettingsLabelRow>(R.id.zeroSpeed).label.text = if (vehicle.zeroSpeedMode == true) R.string.common_on.getText() else R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.privacyMode).label.text = if (vehicle.privacyMode == true) R.string.common_on.getText() else R.string.common_off.getText()
        // When a mode is active, its row shows the end time of that mode instead of an on label.
        findViewById<SettingsLabelRow>(R.id.noAlerts).label.text = if (vehicle.isNoAlertsModeActive()) vehicle.noAlertsModeEnd!!.timestampToFullDate() else R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.garageMode).label.text = if (vehicle.isGarageModeActive()) vehicle.garageModeEnd!!.timestampToFullDate() else R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.transportMode).label.text = if (vehicle.isTransportModeActive()) vehicle.transportModeEnd!!.timestampToFullDate() else R.string.common_off.getText()
        // The row is shown only when immobiliser is true; null or false hides it.
        findViewById<SettingsLabelRow>(R.id.immobilisationMode).setVisible(vehicle.immobiliser == true)
        findViewById<SettingsLabelRow>(R.id.immobilisationMode).label.text = "Coming Soon"
        findViewById<SettingsLabelRow>(R.id.immobilisationMode).label.setTextColor(R.color.md_red_500.getColor())
        findViewById<SettingsLabelRow>(R.id.immobilisationMode).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage("We are working hard to keep bringing new features into our Apps, please stay tuned and keep an eye out for new updates.")
                .setPositiveButton(R.string.common_ok.getText()) { _, _ -> }
                .create().show()
        }

        findViewById<SettingsLabelRow>(R.id.batteryType).setOnClickListener {
            if (batteryTypes.isEmpty()) return@setOnClickListener
            // The dialog starts on the current type. The old type is captured before the model
            // changes, so the failure callback can restore both the field and the label.
            BatteryTypeDialog(batteryTypes, vehicle.batteryType) {
                val oldType = vehicle.batteryType
                findViewById<SettingsLabelRow>(R.id.batteryType).label.text = it.toString()
                vehicle.batteryType = it
                VehicleRepository.updateBattery(vehicle, {}, {
                    // Restore the previous battery type when the update fails
                    vehicle.batteryType = oldType
                    findViewById<SettingsLabelRow>(R.id.batteryType).label.text = oldType.toString()
                    DropdownToast.show(DropdownToast.ERROR, R.string.login_error_generic)
                })
            }
        }

        findViewById<RelativeLayout>(R.id.modes).setOnClickListener {
            // Opened with request code 0; when that screen returns OK, onActivityResult reloads
            // the vehicle. An invalid subscription only shows a short toast.
            if (vehicle.isSubscriptionValid())
                AnkoInternals.internalStartActivityForResult(this, VehicleModesActivity::class.java, 0, arrayOf("vehicle" to vehicle.toJSON().toString()))
            else
                Toast.makeText(this, R.string.error_subscription_expired, Toast.LENGTH_SHORT).show()
        }

        findViewById<SettingsLabelRow>(R.id.odometer).setOnClickListener {
            OdometerDialog(vehicle.odometer) {
                // The entered value is treated as display units and stored in km, and the label
                // converts it back. For example, if toKm turns 100 miles into about 160.9 km,
                // convert shows it as 100 again. Both repository callbacks are null, so a failed
                // update is not reported and the new value stays on screen.
                vehicle.odometer = UnitsUtils.toKm(it.toDouble())
                findViewById<SettingsLabelRow>(R.id.odometer).label.text = SpannableStringBuilder("${UnitsUtils.convert(vehicle.odometer ?: 0.0)}")
                VehicleRepository.updateOdometer(vehicle, null, null)
            }
        }
    }

}
