/*
 * Runs a Bluetooth LE scan and turns advertisements into Tracker or FOB objects handed to the
 * registered listeners. startScan first asks hasPermissions whether the adapter is on and fine
 * location is granted; if not, it prompts the user to enable Bluetooth or requests the permission,
 * and returns without scanning. Results reach scanCallback and are sorted by the first two
 * characters of the device address. Trackers are passed on only if isValid, and FOBs only if their
 * RSSI reaches the shared companion threshold. isScanning stops a second start and is cleared by
 * stopScan, and listeners should be set before scanning because results with no listener are
 * dropped.
 */
package com.melratec.installer.helpers

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.melratec.installer.data.FOB
import com.melratec.installer.data.Tracker
import com.melratec.installer.extensions.getActivity
import com.melratec.installer.extensions.toHexString

class BluetoothHelper(val context: Context?) : BluetoothHelperInterface(context) {
  companion object {
    // Minimum signal strength for a FOB to be reported
    var rssiDBThreshold = -60
  }

  val REQUEST_FINE_LOCATION = 0

  val SCAN_FREC = 5000L

  var handler: Handler? = null

  var alert: AlertDialog? = null

  var isScanning = false
  var userSaidNo = false

  private var onTrackerFoundListener:((t:Tracker) -> Unit)? = null
  override fun setOnTrackerFoundListener(listener: (t:Tracker) -> Unit){
    onTrackerFoundListener = listener
  }

  private var onFOBFoundListener:((f:FOB) -> Unit)? = null
  override fun setOnFOBFoundListener(listener: (f:FOB) -> Unit){
    onFOBFoundListener = listener
  }

  var bluetoothAdapter: BluetoothAdapter?

  init {
    // A null context makes the cast to the non-nullable BluetoothManager throw, so the helper must
    // be built with a real context.
    bluetoothAdapter  = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
  }



  override fun canScan(): Boolean {
    // Returns false when the device lacks the BLE feature or has no adapter.
    if (context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)==false || bluetoothAdapter ==null) return false
    return true
  }

  override fun startScan(){
    // hasPermissions may start a prompt as a side effect, so the caller has to call startScan
    // again once the user has answered.
    if (!hasPermissions() || isScanning) return
    userSaidNo = false
    // An empty filter list delivers every advertisement, and addScanResult does the filtering by
    // address instead.
    val filter = emptyList<ScanFilter>()
    val settings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .build()

    bluetoothAdapter?.bluetoothLeScanner?.startScan(filter, settings, scanCallback)

    isScanning = true
  }

  override fun stopScan() {
    // The scanner is only stopped while the adapter is enabled, but the flag is cleared either way
    // so a later startScan is not blocked.
    if (isScanning && bluetoothAdapter?.isEnabled == true && ( bluetoothAdapter != null && bluetoothAdapter!!.bluetoothLeScanner!=null)) {
      bluetoothAdapter!!.bluetoothLeScanner!!.stopScan(scanCallback)
    }
    this.isScanning = false
    handler = null
  }

  val scanCallback = object : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) {
      addScanResult(result)
    }

    override fun onBatchScanResults(results: List<ScanResult>) {
      for (result in results) {
        addScanResult(result)
      }
    }

    override fun onScanFailed(errorCode: Int) {
      Log.e("DEBUG", "BLE Scan Failed with code $errorCode")
    }

    // Trackers are recognised by an "E0" address prefix, FOBs by "86"
    private fun addScanResult(result: ScanResult) {
      val scanRecord = result.scanRecord
      val payload = scanRecord?.bytes
      val device = result.device
      val mac = device.address
      if (payload == null) return
      if (mac.take(2) == "E0"){
        Log.e("ERROW", "MAC: $mac "+payload.toHexString())
        var tracker = Tracker(mac,payload)
        // A tracker whose payload fails isValid is dropped without any callback.
        if (tracker.isValid())
        onTrackerFoundListener?.invoke(tracker)
      } else if (mac.take(2) == "86"){
        // For example, a FOB at -55 dBm passes the -60 threshold and is reported, while one at -70
        // dBm is ignored.
        if (result.rssi >= rssiDBThreshold) {
          Log.e("ERROW", "FOB MAC: $mac "+payload.toHexString()+" RSSI: ${result.rssi}")
          var fob = FOB(mac,payload)
          onFOBFoundListener?.invoke(fob)
        }
      }

    }
  }

  override fun hasPermissions(): Boolean {
    if (bluetoothAdapter==null || !bluetoothAdapter!!.isEnabled) {
      requestBluetoothEnable()
      return false
    } else if (!hasLocationPermissions()) {
      requestLocationPermission()
      return false
    }
    return true
  }

  private fun requestBluetoothEnable() {
     if (userSaidNo) { return }
     // The enable request is only launched when no alert dialog is currently showing.
     if (context != null && (alert==null || (alert!=null && !alert!!.isShowing))) {
       val actContext = context.getActivity()
       // If the activity's view is not on screen, no prompt is raised. When there is no window or
       // decor view, the elvis default of true lets the request go ahead.
       if (actContext != null  && !(actContext.window?.decorView?.isShown?:true) ) return
       val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
       context.startActivity(enableBtIntent)
     }
  }

  private fun hasLocationPermissions(): Boolean {
    // Below API 23, permissions are granted at install time, so this is true. A null context
    // compares unequal to PERMISSION_GRANTED and counts as not granted.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
  }

  @TargetApi(Build.VERSION_CODES.M)
  private fun requestLocationPermission() {
    // The request is only made when the context is an Activity, and the answer arrives in that
    // activity's permission callback with REQUEST_FINE_LOCATION as its code.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { (context as? Activity)?.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_FINE_LOCATION) }
  }
}
