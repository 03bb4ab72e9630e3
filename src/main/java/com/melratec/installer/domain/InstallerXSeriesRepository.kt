/*
 * Wraps the x-series catalogue endpoints of the installer backend: vehicle types, makes per type,
 * models per make, variants and inputs per model, a file request per variant, and a PDF download.
 * Each catalogue call sends a GET through InstallerRepository.apiManager on a relative path built
 * from the given id. Results come back only through the success and error callbacks. Makes and
 * inputs are parsed inline: the named key of the response data is read as a JSON array, and each
 * element is turned into the model class by reflection. The PDF download goes straight to OkHttp
 * with Basic authentication built from the stored token.
 */
package com.melratec.installer.domain

import android.content.Context
import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIManager
import com.fenlevan.scorpionapp.data.common.APIManagerDataProvider
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXInputWrapper
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXMake
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXModel
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVariant
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVehicleType
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import com.melratec.installer.InstallerApp
import java.lang.reflect.ParameterizedType
import java.net.URI
import kotlin.reflect.KClass
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object InstallerXSeriesRepository {
    /**
     * Its provider reads InstallerApp.baseUrl and InstallerApp.token through getters, so each
     * access sees the current values rather than values captured at construction; being a var, the
     * manager can be replaced.
     */
    var apiManager: APIManager = APIManager(
        object : APIManagerDataProvider {
            override val baseUrl: String
                get() = InstallerApp.baseUrl

            override val token: String?
                get() = InstallerApp.token
        },
        false
    )

    /**
     * Requests the vehicle types list; the response goes to VehicleTypesHandler, which is given
     * success, while error is passed to the manager unchanged.
     */
    fun getVehicleTypes(success: (List<SeriesXVehicleType>) -> Unit, error: ((APIError) -> Unit)?) {
        InstallerRepository.apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/x-series/vehicle-types",
            VehicleTypesHandler(success),
            error
        )
    }

    /**
     * Fetches the makes of one vehicle type from vehicle-types/{id}/makes and parses the
     * vehicle_type_makes array inline; missing data, a missing key, a missing array or any
     * exception while parsing ends in error being called with APIError(0, null) instead of
     * success.
     */
    fun getMakes(
        vehicleTypeId: Int,
        success: (List<SeriesXMake>) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        InstallerRepository.apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/x-series/vehicle-types/$vehicleTypeId/makes",
            {
                // Stays null unless a branch finishes assigning it; the closing check relies on
                // that to choose between success and error.
                var result: List<SeriesXMake>? = null
                val data = it.data
                if (data != null && data.has("vehicle_type_makes")) {
                    try {
                        // Fixed to List::class, so the when matches its List branch; the scalar,
                        // JSONObject, JSONArray and else branches test other types.
                        val kClass: KClass<*> = List::class
                        when (kClass) {
                            Int::class -> {
                                result =
                                    data.getIntOrNull("vehicle_type_makes") as List<SeriesXMake>?
                            }
                            String::class -> {
                                result =
                                    data.getStringOrNull("vehicle_type_makes") as List<SeriesXMake>?
                            }
                            Boolean::class -> {
                                result =
                                    data.getBooleanOrNull("vehicle_type_makes") as List<SeriesXMake>?
                            }
                            Long::class -> {
                                result =
                                    data.getLongOrNull("vehicle_type_makes") as List<SeriesXMake>?
                            }
                            Double::class -> {
                                result =
                                    data.getDoubleOrNull("vehicle_type_makes") as List<SeriesXMake>?
                            }
                            // Any failure to resolve the element class throws inside the try,
                            // including the !! when type is not a ParameterizedType and
                            // Class.forName not finding the name; the catch then leaves result
                            // null.
                            List::class -> {
                                // Resolve the element class from the generic type argument
                                val cls =
                                    (object : TypeReference<List<SeriesXMake>>() {}.type as? ParameterizedType)
                                        ?.let { Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", "")) }!!
                                // Null when the key does not hold a JSON array, and the safe calls
                                // below then leave result null.
                                val list =
                                    data.getJSONArrayOrNull("vehicle_type_makes")?.toList()
                                // The substring tests are case-sensitive and run on the qualified
                                // name of SeriesXMake, which contains neither "Int" nor "String",
                                // so the else arm runs. It casts each element to JSONObject and
                                // passes it to the last constructor that reflection reports. A
                                // non-object element throws ClassCastException before result is
                                // assigned.
                                result = when {
                                    cls.name.contains("Int") ->
                                        list as List<SeriesXMake>?
                                    cls.name.contains("String") ->
                                        list as List<SeriesXMake>?
                                    else ->
                                        list?.map { cls.constructors.last().newInstance(it as JSONObject) } as List<SeriesXMake>?
                                }
                            }
                            JSONObject::class -> {
                                result =
                                    data.getJSONOrNull("vehicle_type_makes") as List<SeriesXMake>?
                            }
                            JSONArray::class -> {
                                result =
                                    data.getJSONArrayOrNull("vehicle_type_makes") as List<SeriesXMake>?
                            }
                            else -> {
                                // Reads the key as a JSON object and builds through a reflected
                                // constructor only when List's Java class directly extends Model
                                // and the object exists; otherwise it tries a safe cast of the raw
                                // value, which gives null on a type mismatch.
                                val json = data.getJSONOrNull("vehicle_type_makes")
                                val mClazz = List::class.java
                                if (mClazz.superclass == Model::class.java && json != null) {
                                    val list = mClazz.constructors.last().newInstance(json)
                                    result = list as List<SeriesXMake>?
                                } else {
                                    result =
                                        data.get("vehicle_type_makes") as? List<SeriesXMake>
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // The stack trace is only printed; the exception goes no further and
                        // result stays null.
                        e.printStackTrace()
                    }
                }
                // If the key is absent or parsing threw, result is still null and the error
                // callback is called instead of success.
                if (result != null) success(result) else error?.invoke(APIError(0, null))
            },
            error
        )
    }

    /**
     * Requests the models of one make from makes/{id}/models; the response goes to ModelsHandler,
     * which is given success, while error goes to the manager unchanged.
     */
    fun getModels(
        vehicleMakeId: Int,
        success: (List<SeriesXModel>) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        InstallerRepository.apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/x-series/makes/$vehicleMakeId/models",
            ModelsHandler(success),
            error
        )
    }

    /**
     * Requests the variants of one model from models/{id}/variants; VariantsHandler receives the
     * response along with success.
     */
    fun getVariants(
        vehicleModelId: Int,
        success: (List<SeriesXVariant>) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        InstallerRepository.apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/x-series/models/$vehicleModelId/variants",
            VariantsHandler(success),
            error
        )
    }

    /**
     * Fetches the inputs of one model from models/{id}/inputs and parses vehicle_model_inputs the
     * same way getMakes parses its key, with SeriesXInputWrapper as the element class; absent
     * data, a missing array or a parsing exception ends in error with APIError(0, null).
     */
    fun getInput(
        vehicleModelId: Int,
        success: (List<SeriesXInputWrapper>) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        InstallerRepository.apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/x-series/models/$vehicleModelId/inputs",
            {
                var result: List<SeriesXInputWrapper>? = null
                val data = it.data
                if (data != null && data.has("vehicle_model_inputs")) {
                    try {
                        val kClass: KClass<*> = List::class
                        when (kClass) {
                            Int::class -> {
                                result =
                                    data.getIntOrNull("vehicle_model_inputs") as List<SeriesXInputWrapper>?
                            }
                            String::class -> {
                                result =
                                    data.getStringOrNull("vehicle_model_inputs") as List<SeriesXInputWrapper>?
                            }
                            Boolean::class -> {
                                result =
                                    data.getBooleanOrNull("vehicle_model_inputs") as List<SeriesXInputWrapper>?
                            }
                            Long::class -> {
                                result =
                                    data.getLongOrNull("vehicle_model_inputs") as List<SeriesXInputWrapper>?
                            }
                            Double::class -> {
                                result =
                                    data.getDoubleOrNull("vehicle_model_inputs") as List<SeriesXInputWrapper>?
                            }
                            // SeriesXInputWrapper holds "Inp", not "Int", so neither substring
                            // test below matches. Each array element must therefore be a
                            // JSONObject that the last reflected constructor accepts.
                            List::class -> {
                                // Resolve the element class from the generic type argument
                                val cls =
                                    (object : TypeReference<List<SeriesXInputWrapper>>() {}.type as? ParameterizedType)
                                        ?.let { Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", "")) }!!
                                // Null when vehicle_model_inputs is not a JSON array, giving a
                                // null result and the error callback.
                                val list =
                                    data.getJSONArrayOrNull("vehicle_model_inputs")?.toList()
                                result = when {
                                    cls.name.contains("Int") ->
                                        list as List<SeriesXInputWrapper>?
                                    cls.name.contains("String") ->
                                        list as List<SeriesXInputWrapper>?
                                    else ->
                                        list?.map { cls.constructors.last().newInstance(it as JSONObject) } as List<SeriesXInputWrapper>?
                                }
                            }
                            JSONObject::class -> {
                                result =
                                    data.getJSONOrNull("vehicle_model_inputs") as List<SeriesXInputWrapper>?
                            }
                            JSONArray::class -> {
                                result =
                                    data.getJSONArrayOrNull("vehicle_model_inputs") as List<SeriesXInputWrapper>?
                            }
                            else -> {
                                val json = data.getJSONOrNull("vehicle_model_inputs")
                                val mClazz = List::class.java
                                if (mClazz.superclass == Model::class.java && json != null) {
                                    val list = mClazz.constructors.last().newInstance(json)
                                    result = list as List<SeriesXInputWrapper>?
                                } else {
                                    result =
                                        data.get("vehicle_model_inputs") as? List<SeriesXInputWrapper>
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Only printed; result stays null, so the caller is told through error.
                        e.printStackTrace()
                    }
                }
                // If the key is absent or parsing threw, result is still null and the error
                // callback is called instead of success.
                if (result != null) success(result) else error?.invoke(APIError(0, null))
            },
            error
        )
    }

    /**
     * Asks the backend to provide the file of one variant through variants/{id}/request-file;
     * success takes no arguments and is passed to RequestFileHandler.
     */
    fun requestFile(
        variantId: Int,
        success: () -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        InstallerRepository.apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/x-series/variants/$variantId/request-file",
            RequestFileHandler(success),
            error
        )
    }

    /**
     * Fetches an absolute url without the API manager, so baseUrl is not applied. The URI reaches
     * result only through PdfDownloadCallback, which also receives context, and this method
     * returns before the download finishes.
     */
    fun downloadPdf(context: Context, url: String, result: (URI) -> Unit) {
        // A new client with default settings is built on each call, so no connection pool or cache
        // is shared between downloads.
        val okHttpClient = OkHttpClient.Builder()
            .build()
        // Credentials.basic puts "Basic " before the Base64 of the token, a colon and an empty
        // password. The !! throws NullPointerException on the calling thread when no token is
        // stored, before any request is sent.
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", Credentials.basic(InstallerApp.token!!, ""))
            .build()
        // enqueue runs the call on OkHttp's dispatcher threads, so the callback runs off the
        // caller's thread.
        okHttpClient.newCall(request).enqueue(PdfDownloadCallback(result, context))
    }

}
