/*
 * Robolectric tests of the Bluetooth diagnosis screens: the search list of trackers heard over
 * BLE, its not-listed help, a chosen tracker's details with both its GPS readings, the fob dialog,
 * survival of recreation, and asking to enable Bluetooth when it is off. Advertisements are pushed
 * straight into the one callback the scanner has registered. Each fragment's timerLoop is called
 * by hand, so lists refresh without waiting on a timer. idle runs what was posted to the main
 * looper, such as fragment changes.
 */
package com.melratec.installer

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.TestSupport.startNext
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.installer.data.Tracker
import com.melratec.installer.data.hexToByteArray
import com.melratec.installer.diagnosis.InstallerDiagnosisActivity
import com.melratec.installer.diagnosis.InstallerDiagnosisMoreDetailsFragment
import com.melratec.installer.diagnosis.InstallerDiagnosisSearchFragment
import com.melratec.installer.diagnosis.views.InstallerMoreDetailsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DiagnosisTest {
    /**
     * Reports BLE support to the shadow package manager when the test class is built, before any
     * activity is created.
     */
    private val adapter = BluetoothAdapter.getDefaultAdapter()
        .also { shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true) }
    private val tracker = "E0:40:00:0A:C0:11"

    /**
     * Puts the source as one digit after a fixed prefix, then lat and lng as eight upper-case hex
     * digits each, negatives in 32-bit two's complement. The expected details text reads these
     * ints as degrees times 10^7, so 515000000 shows as 51.5 and -1200000 as -0.12.
     */
    private fun fix(source: Int, lat: Int, lng: Int) = "11FF2C833CF00AC0110$source%08X%08X".format(lat, lng)

    /** Hands one advertisement to the scan's callback. */
    private fun hear(mac: String, hex: String, rssi: Int = -50) = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        .onScanResult(0, ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(hex.hexToByteArray()), rssi, 0))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun listsTrackerKeepsBothFixesAndFindsStrongFobs() {
        // Bluetooth is on and fine location is granted before the screen opens, so a scan callback
        // is registered for hear to use.
        shadowOf(adapter).setEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        InstallerApp.present(Robolectric.buildActivity(Activity::class.java).setup().get(), Injector.instance.settings, "v9", "t", "h")
        startNext().findViewById<Button>(R.id.diagnosis).performClick()
        val activity = startNext() as InstallerDiagnosisActivity
        idle()
        hear(tracker, fix(1, 515000000, -1200000))
        // A second device is heard too, yet afterwards the list holds only the tracker.
        hear("E0:40:00:0A:C0:12", fix(1, 1, 1))
        val search = activity.supportFragmentManager.fragments.single() as InstallerDiagnosisSearchFragment
        search.timerLoop()
        assertEquals(listOf(tracker), search.searchAdapter.trackers.map { it.macAddress })

        search.requireView().findViewById<View>(R.id.notListed).performClick()
        assertEquals(activity.getString(R.string.search_not_listed_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        val list = search.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out makes the RecyclerView create row views that can be clicked.
        list.measure(0, 0); list.layout(0, 0, 500, 500)
        list.getChildAt(0).performClick()
        idle()
        // A second reading from the same MAC, with source 2, still leaves one tracker in the
        // activity, and the details show both readings: source 1 as internal and source 2 as
        // external.
        hear(tracker, fix(2, -337000000, 1512000000))
        assertEquals(1, activity.getTrackers().size)
        val details = activity.supportFragmentManager.fragments.single() as InstallerDiagnosisMoreDetailsFragment
        details.timerLoop()
        assertEquals("$tracker\nInternal GPS: 51.5, -0.12\nExternal GPS: -33.7, 151.2",
            details.requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).text.toString())

        details.requireView().findViewById<Button>(R.id.openFobs).performClick()
        // Two fobs are heard at -61 and -60 dBm, and only the -60 one is listed, so the cutoff
        // lies between them.
        hear("86:00:00:00:00:01", "0AFF2C833CF00AC0110000", -61)
        hear("86:00:00:00:00:02", "0AFF2C833CF00AC0110000", -60)
        val fobs = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter
        assertEquals(listOf("86:00:00:00:00:02"), (0 until fobs.count).map { fobs.getItem(it) })
    }

    @Test
    fun recreatedDiagnosisKeepsItsScreenAndBackShowsOneSearch() {
        val controller = Robolectric.buildActivity(InstallerDiagnosisActivity::class.java).setup()
        (controller.get().supportFragmentManager.fragments.single() as InstallerDiagnosisSearchFragment).onTrackerSelected!!(Tracker.mock())
        idle()
        // After recreation the details fragment is restored on its own. Back then leaves exactly
        // one search fragment, and its selection callback is set again.
        val activity = controller.recreate().get()
        assertTrue(activity.supportFragmentManager.fragments.single() is InstallerDiagnosisMoreDetailsFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertNotNull((activity.supportFragmentManager.fragments.single() as InstallerDiagnosisSearchFragment).onTrackerSelected)
    }

    @Test
    fun bluetoothOffAsksToEnableInsteadOfScanning() {
        shadowOf(adapter).setEnabled(false)
        val activity = Robolectric.buildActivity(InstallerDiagnosisActivity::class.java).setup().get()
        idle()
        // With Bluetooth off, the screen starts the system enable request and does not scan.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivity.action)
        assertFalse(activity.bluetoothHelper.isScanning)
    }
}
