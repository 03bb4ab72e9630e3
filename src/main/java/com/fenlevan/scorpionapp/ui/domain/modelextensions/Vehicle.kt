/*
 * Extensions on Vehicle derive what the UI shows: active modes, subscription validity, a display
 * name and whether a last service date is set. Each time-based check compares a stored end value
 * with Date().getTimestamp() at call time, so results can change between calls without the vehicle
 * changing. A list extension narrows vehicles to those whose ids appear in another list.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.melratec.utils.from
import com.melratec.utils.getText
import com.melratec.utils.getTimestamp
import com.melratec.utils.toDate

import java.util.Calendar
import java.util.Date

val Vehicle.activeModes: List<Modes>
    get() {
        val modes = mutableListOf<Modes>()

        // The when stops at its first true branch, so the list holds at most one mode, in priority
        // noAlerts, transport, garage, privacy, zeroSpeed; with transport and garage both active,
        // only transport is returned.
        when {
            isNoAlertsModeActive() -> modes.add(Modes.noAlerts)
            isTransportModeActive() -> modes.add(Modes.transport)
            isGarageModeActive() -> modes.add(Modes.garage)
            privacyMode == true -> modes.add(Modes.privacy)
            zeroSpeedMode == true -> modes.add(Modes.zeroSpeed)
        }

        return modes
    }

fun Vehicle.isSubscriptionValid(): Boolean {
    // Without a unit or subscription the vehicle counts as unsubscribed.
    vehicleUnit?.subscription ?: return false

    return try {
        // A missing end date becomes 0 and so is never in the future; a parse failure is caught
        // below and also gives false.
        val subscriptionEnd = vehicleUnit.subscription.end?.toDate("yyyy-MM-dd")?.getTimestamp() ?: 0L
        val now = Date().getTimestamp()
        subscriptionEnd > now
    } catch (e: Exception) {
        false
    }
}

/**
 * A null end counts as 0, so that mode is off; a mode stays on until its end passes.
 */
fun Vehicle.isNoAlertsModeActive() = (noAlertsModeEnd ?: 0L) > Date().getTimestamp()
fun Vehicle.isGarageModeActive() = (garageModeEnd ?: 0L) > Date().getTimestamp()
fun Vehicle.isTransportModeActive() = (transportModeEnd ?: 0L) > Date().getTimestamp()

val Vehicle.fullAlias
    get() = if (alias.isNullOrEmpty()) {
        // With make "X" and no registration the result is "X"; with neither, the string resource
        // is used.
        if (make != null && registration != null) "$make - $registration"
        else if (make != null) make
        else if (registration != null) registration
        else getText(R.string.vehicles_alias_not_set)
    } else alias

// A date made only of zeros and dashes counts as not set; otherwise it must parse.
fun Vehicle.isLastServiceSet(): Boolean {
    val service = lastService?.replace("0", "")?.replace("-", "")
    if (service.isNullOrEmpty()) return false

    return try {
        from(Calendar.getInstance(), lastService, "yyyy-MM-dd")
        true
    } catch (e: Exception) {
        false
    }
}

// Keeps only the entries whose id appears in [vehicles]; a null list keeps everything.
fun <T : Vehicle> List<T>.filter(vehicles: List<Vehicle>?): List<T> {
    if (vehicles == null) return this

    return filter { track ->
        vehicles.any { vehicle ->
            track.id == vehicle.id
        }
    }
}
