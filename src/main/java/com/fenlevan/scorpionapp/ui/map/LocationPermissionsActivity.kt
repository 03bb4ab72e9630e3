/*
 * Runs the location permission request in its own activity, reports the outcome as a broadcast and
 * finishes right after. Before Android M, or when fine location is already granted, it reports
 * success at once. Otherwise request asks the system, first showing an explanation dialog when the
 * platform says a rationale is due. onRequestPermissionsResult then turns the answer into a
 * granted or denied broadcast.
 */
package com.fenlevan.scorpionapp.ui.map

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.map.LocationPermissionChecker.Companion.BROADCAST_PERMISSIONS_DENIED
import com.fenlevan.scorpionapp.ui.map.LocationPermissionChecker.Companion.BROADCAST_PERMISSIONS_GRANTED
import com.fenlevan.scorpionapp.ui.map.LocationPermissionChecker.Companion.MY_PERMISSIONS_REQUEST_LOCATION

class LocationPermissionsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) success()
            else request()
        } else success()

    }

    private fun success() {
        // The broadcast action is the only data sent; LocationPermissionChecker matches on it.
        sendBroadcast(Intent(BROADCAST_PERMISSIONS_GRANTED))
        this.finish()
    }

    private fun failure() {
        sendBroadcast(Intent(BROADCAST_PERMISSIONS_DENIED))
        this.finish()
    }

    fun request() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION))
                    // The system prompt appears only after the user presses the dialog's button.
                    AlertDialog.Builder(this)
                            .setTitle(R.string.location_permission_error_title)
                            .setMessage(R.string.location_permission_error_message)
                            .setPositiveButton(R.string.create_pin_ok) { _, _ ->
                                requestPermissions(arrayOf(ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION)
                            }.create().show()
                else requestPermissions(arrayOf(ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results for other request codes are ignored.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // An empty result array, which the platform delivers when the request is interrupted,
            // is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) success()
            } else failure()
        }
    }

}
