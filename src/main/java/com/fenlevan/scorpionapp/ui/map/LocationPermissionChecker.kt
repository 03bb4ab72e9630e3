/*
 * Listens for the granted and denied broadcasts that LocationPermissionsActivity sends, and runs
 * the matching callback. Construction registers the receiver on the fragment's context and
 * immediately launches that activity, so creating a checker starts a request. The receiver
 * unregisters itself after the first broadcast it handles.
 */
package com.fenlevan.scorpionapp.ui.map

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.fragment.app.Fragment

import org.jetbrains.anko.startActivity

class LocationPermissionChecker(private val fragment: Fragment, private val success: ()->Unit, private val failure: ()->Unit) {

    var receiver: BroadcastReceiver

    init {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    BROADCAST_PERMISSIONS_GRANTED -> success()
                    BROADCAST_PERMISSIONS_DENIED -> failure()
                }
                // After this unregister, a later request made through requestPermissions gets no
                // callback from this receiver.
                fragment.context?.unregisterReceiver(this)
            }
        }

        val context = fragment.context
        // Without an attached context nothing is registered, yet the request below still starts,
        // so neither callback runs.
        if (context != null) {
            context.registerReceiver(receiver, IntentFilter(BROADCAST_PERMISSIONS_GRANTED))
            context.registerReceiver(receiver, IntentFilter(BROADCAST_PERMISSIONS_DENIED))
        }

        requestPermissions()
    }

    protected fun finalize() {
        fragment.context?.unregisterReceiver(receiver)
    }

    fun requestPermissions() {
        fragment.activity?.startActivity<LocationPermissionsActivity>()
    }

    companion object {
        const val MY_PERMISSIONS_REQUEST_LOCATION = 99
        const val BROADCAST_PERMISSIONS_GRANTED = "permissions_granted"
        const val BROADCAST_PERMISSIONS_DENIED = "permissions_denied"
    }

}
