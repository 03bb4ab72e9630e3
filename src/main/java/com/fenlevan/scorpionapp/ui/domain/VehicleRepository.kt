/*
 * Wraps the vehicle endpoints of the app's API. Each call sends an authenticated request through
 * the shared API manager, then either turns the JSON answer into Vehicle models or passes an
 * APIError to the caller. Both update methods go through one private PUT helper, and each sends
 * only the single field it changes.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.toList
import com.melratec.utils.views.LoadingView
import org.json.JSONObject

/** The user's vehicles on the app's API: v1/vehicles and v1/vehicles/{id}. */
object VehicleRepository {
    /**
     * This is a getter, so every call reads AuthRepository's current manager rather than one
     * captured when the object was first used.
     */
    private val apiManager get() = AuthRepository.apiManager

    /**
     * A missing data object or "vehicles" array gives an empty list rather than an error.
     */
    fun getVehicles(success: (List<Vehicle>) -> Unit, error: (APIError) -> Unit) {
        apiManager.request(true, APIRequestMethod.GET, "v1/vehicles", { response ->
            success(response.data?.getJSONArrayOrNull("vehicles")?.toList<JSONObject>()?.map { Vehicle(it) } ?: emptyList())
        }, error)
    }

    /** With showLoading, the loading view covers the screen until the answer comes. */
    fun getVehicle(id: Int, showLoading: Boolean, success: (Vehicle) -> Unit, error: (APIError) -> Unit) {
        if (showLoading) LoadingView.show()
        apiManager.request(true, APIRequestMethod.GET, "v1/vehicles/$id", { response ->
            if (showLoading) LoadingView.hide()
            // success runs only when the answer holds a "vehicle" object.
            response.data?.getJSONOrNull("vehicle")?.let { success(Vehicle(it)) }
        }, {
            if (showLoading) LoadingView.hide()
            error(it)
        })
    }

    /**
     * The battery type is sent in its toString form.
     */
    fun updateBattery(vehicle: Vehicle, success: () -> Unit, failure: (APIError) -> Unit) =
        update(vehicle, JSONObject().put("batteryType", vehicle.batteryType?.toString()), success, failure)

    fun updateOdometer(vehicle: Vehicle, success: (() -> Unit)?, failure: ((APIError) -> Unit)?) =
        update(vehicle, JSONObject().put("odometer", vehicle.odometer), success, failure)

    /**
     * Both callbacks are optional, and the answer's body is ignored; success only learns that the
     * PUT succeeded.
     */
    private fun update(vehicle: Vehicle, body: JSONObject, success: (() -> Unit)?, failure: ((APIError) -> Unit)?) {
        apiManager.request(true, APIRequestMethod.PUT, "v1/vehicles/${vehicle.id}", { success?.invoke() }, failure, body)
    }
}
