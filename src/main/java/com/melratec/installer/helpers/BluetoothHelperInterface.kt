/*
 * Declares what a BLE scanner must offer, with no implementation: listeners for each found Tracker
 * and FOB, scan start and stop, and capability and permission checks. The context argument is not
 * kept by this class.
 */
package com.melratec.installer.helpers

import android.content.Context
import com.melratec.installer.data.FOB
import com.melratec.installer.data.Tracker

/** What a diagnosis screen needs of a BLE scanner. */
abstract class BluetoothHelperInterface(context: Context?) {
    abstract fun setOnTrackerFoundListener(listener: (t: Tracker) -> Unit)
    abstract fun setOnFOBFoundListener(listener: (f: FOB) -> Unit)
    abstract fun canScan(): Boolean
    abstract fun startScan()
    abstract fun stopScan()
    abstract fun hasPermissions(): Boolean
}
