package com.melratec.installer.diagnosis

import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.data.Tracker
import com.melratec.installer.helpers.BluetoothHelper

/** Lists the trackers heard over BLE, shows one's details and the FOBs heard near it. */
class InstallerDiagnosisActivity : BaseActivity() {
    private val trackers = LinkedHashMap<String, Tracker>()
    private var fobs: ArrayAdapter<String>? = null
    lateinit var bluetoothHelper: BluetoothHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        // Each search screen, a restored one too, opens the details of the tracker selected; restored
        // details get their tracker back from their arguments.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            (fragment as? InstallerDiagnosisSearchFragment)?.onTrackerSelected = { show(InstallerDiagnosisMoreDetailsFragment(it)
                .apply { arguments = Bundle().apply { putString("mac", it.macAddress); putByteArray("payload", it.payload) } }, true) }
            if (fragment is InstallerDiagnosisMoreDetailsFragment && fragment.tracker == null)
                fragment.tracker = fragment.requireArguments().run { Tracker(getString("mac")!!, getByteArray("payload")!!) }
        }
        super.onCreate(savedInstanceState)
        bluetoothHelper = BluetoothHelper(this)
        bluetoothHelper.setOnTrackerFoundListener { addTracker(it) }
        bluetoothHelper.setOnFOBFoundListener { fob -> fobs?.takeIf { it.getPosition(fob.macAddress) < 0 }?.add(fob.macAddress) }
        if (savedInstanceState == null) openSearch()
    }

    override fun onResume() {
        super.onResume()
        // Posted so the window is shown when the helper asks to enable Bluetooth.
        window.decorView.post { if (bluetoothHelper.canScan()) bluetoothHelper.startScan() }
    }

    override fun onPause() {
        super.onPause()
        bluetoothHelper.stopScan()
    }

    /** One tracker per MAC, the newest kept. */
    @Synchronized fun addTracker(tracker: Tracker) {
        trackers[tracker.macAddress] = tracker
    }

    @Synchronized fun getTrackers(): List<Tracker> = trackers.values.toList()

    fun openSearch() = show(InstallerDiagnosisSearchFragment(), false)

    private fun show(fragment: Fragment, back: Boolean) = supportFragmentManager.beginTransaction()
        .replace(android.R.id.content, fragment).apply { if (back) addToBackStack(null) }.commit()

    /** Lists the FOBs heard from now on while the dialog is open. */
    fun openFobSearch(tracker: Tracker) {
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        fobs = adapter
        AlertDialog.Builder(this, R.style.AlertDialog).setTitle(getString(R.string.install_fob_search, tracker.macAddress))
            .setAdapter(adapter, null).setNegativeButton(R.string.common_ok, null)
            .setOnDismissListener { fobs = null }.show()
    }
}
