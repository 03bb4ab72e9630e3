package com.fenlevan.scorpionapp.ui.vehicle

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TestSupport.loginAs
import com.fenlevan.scorpionapp.TestSupport.screenshot
import com.fenlevan.scorpionapp.TestSupport.startNext
import com.fenlevan.scorpionapp.TestSupport.startServer
import com.fenlevan.scorpionapp.TestSupport.waitFor
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsLabelRow
import com.fenlevan.scorpionapp.ui.vehicle.details.VehicleDetailsActivity
import com.fenlevan.scorpionapp.ui.vehicle.modes.VehicleModesActivity
import com.melratec.utils.views.DropdownToast
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class VehicleDetailsTest {
    private val server = startServer().also { loginAs(it, "one@example.com") }
    /**
     * A getter, so every read sees the server's current object for vehicle 1.
     */
    private val stored get() = server.vehicle(1)!!

    @After
    fun close() = server.close()

    /**
     * Reads the text of a SettingsLabelRow's label.
     */
    private fun Activity.label(id: Int) = findViewById<SettingsLabelRow>(id).label.text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * The newest AlertDialog; each edit below opens one.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showsRowsAndUpdatesBatteryOdometerAndModes() {
        val details = openDetails(server, 1)
        screenshot(details, "vehicle-details")
        assertEquals("Transit", details.label(R.id.model))
        assertEquals("10000", details.label(R.id.odometer)) // 16093.44 km in the user's miles
        assertEquals("12VLA", details.label(R.id.batteryType))
        assertTrue(details.findViewById<View>(R.id.immobilisationMode).isShown)

        details.click(R.id.batteryType)
        // Item 1 in the battery list is 12VLI; the row shows it once the server has stored it.
        shadowOf(dialog()).clickOnItem(1)
        waitFor { stored.getString("batteryType") == "12VLI" }
        assertEquals("12VLI", details.label(R.id.batteryType))

        details.click(R.id.odometer)
        (shadowOf(dialog()).view as EditText).setText("12000")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The row is in miles while the server stores kilometres: 12000 × 1.609344 = 19312.128.
        // Both sides use the same expression, so exact double equality holds.
        waitFor { stored.getDouble("odometer") == 12000 * 1.609344 }
        assertEquals("12000", details.label(R.id.odometer))

        details.click(R.id.modes)
        val modes = startNext()
        assertTrue(modes is VehicleModesActivity)
        // The modes screen already reports RESULT_OK. Privacy mode is then changed on the server
        // and the result handed to details, after which the row must read On.
        assertEquals(Activity.RESULT_OK, shadowOf(modes).resultCode)
        stored.put("privacyMode", true)
        shadowOf(details).receiveResult(shadowOf(details).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitFor { details.label(R.id.privacyMode) == "On" }
    }

    @Test
    fun vehicleOpenedAgainShowsItsNewOdometer() {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val home = startNext() as MenuActivity
        val details = openFrom(home, 1)
        details.click(R.id.odometer)
        (shadowOf(dialog()).view as EditText).setText("12000")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { stored.getDouble("odometer") == 12000 * 1.609344 }
        // Home receives the details screen's result code. Its list's first vehicle must then carry
        // the new odometer, and reopening details shows 12000.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, shadowOf(details).resultCode, null)
        waitFor { (list(home).adapter.getItem(0) as Vehicle).odometer == 12000 * 1.609344 }
        assertEquals("12000", openFrom(home, 1).label(R.id.odometer))
    }

    @Test
    fun failedBatteryUpdatePutsOldTypeBack() {
        val details = openDetails(server, 1)
        // Cleared so the wait below can only match an error from this test.
        DropdownToast.lastKind = null
        details.click(R.id.batteryType)
        shadowOf(dialog()).clickOnItem(2) // 6VLA, not supported by this vehicle
        // The chosen type shows at once, before the server answers. After the error, both the row
        // and the vehicle object go back to 12VLA.
        assertEquals("6VLA", details.label(R.id.batteryType))
        waitFor { DropdownToast.lastKind == DropdownToast.ERROR }
        assertEquals("12VLA", details.label(R.id.batteryType))
        assertEquals("12VLA", details.vehicle.batteryType.toString())
    }

    @Test
    fun expiredSubscriptionKeepsModesClosed() {
        // Vehicle 2's subscription has expired: tapping modes shows a toast and starts no
        // activity.
        val details = openDetails(server, 2)
        details.click(R.id.modes)
        assertEquals(details.getString(R.string.error_subscription_expired), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    companion object {
        /** Opens vehicle id's details from the app's start, through the home list. */
        fun openDetails(server: StandInServer, id: Int): VehicleDetailsActivity {
            Robolectric.buildActivity(LaunchActivity::class.java).setup()
            return openFrom(startNext() as MenuActivity, id)
        }

        /**
         * Home's first fragment holds the vehicle list.
         */
        private fun list(home: MenuActivity) = home.supportFragmentManager.fragments[0].view as ListView

        private fun openFrom(home: MenuActivity, id: Int): VehicleDetailsActivity {
            val list = list(home)
            waitFor { list.count > 0 }
            // Clicks the row whose Vehicle has the given id; first throws NoSuchElementException
            // if none matches.
            list.performItemClick(null, (0 until list.count).first { (list.adapter.getItem(it) as Vehicle).id == id }, 0)
            return startNext() as VehicleDetailsActivity
        }
    }
}
