/*
 * Response handlers are functions from APIResponse to Unit. ListHandler takes the JSON array under
 * its key, builds one T from each object with make and passes the list on. The three subclasses
 * only fix the key and the constructor. RequestFileHandler ignores the response and calls success.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.common.APIResponse
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXModel
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVariant
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVehicleType
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.toList
import org.json.JSONObject

/** Reads the list under key out of the response (empty when absent) and hands it to success. */
open class ListHandler<T>(private val key: String, private val make: (JSONObject) -> T, private val success: (List<T>) -> Unit) :
    (APIResponse) -> Unit {
    /**
     * Missing data and a missing key both give an empty list, so success runs once in every case.
     */
    override fun invoke(response: APIResponse) =
        success(response.data?.getJSONArrayOrNull(key)?.toList<JSONObject>()?.map(make) ?: emptyList())
}

class VehicleTypesHandler(success: (List<SeriesXVehicleType>) -> Unit) : ListHandler<SeriesXVehicleType>("vehicle_types", ::SeriesXVehicleType, success)

class ModelsHandler(success: (List<SeriesXModel>) -> Unit) : ListHandler<SeriesXModel>("vehicle_make_models", ::SeriesXModel, success)

class VariantsHandler(success: (List<SeriesXVariant>) -> Unit) : ListHandler<SeriesXVariant>("vehicle_model_variants", ::SeriesXVariant, success)

/**
 * Reads nothing from the response; reaching invoke is enough to call success.
 */
class RequestFileHandler(private val success: () -> Unit) : (APIResponse) -> Unit {
    override fun invoke(response: APIResponse) = success()
}
