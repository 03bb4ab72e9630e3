/*
 * Builds a vehicle-program record from a JSONObject and can write it back out. The constructor
 * passes the object to the Model superclass. The init block then fills each property from the key
 * of the same name, picking a reader from the runtime class of the property's current default
 * value. Eight properties are required and make construction throw when they can't be read; dig1
 * and comments may stay null. toJSON emits the same ten keys from the current values, and
 * getSearchTitle exposes model for search, so later changes to these public vars show up in both.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.toList
import java.lang.reflect.ParameterizedType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Silences unchecked-cast warnings from the generic list conversions and casts repeated in the
 * init block.
 */
@Suppress("UNCHECKED_CAST")
public class SeriesXModel(json: JSONObject) : Model(json),
    SearchableIdReferenceable {
    /**
     * The defaults 0 and "" are placeholders that init overwrites, but they also steer parsing:
     * each when(x::class) tests the runtime class of the current value, so 0 sends id to the
     * Int::class branch. These declarations must stay above the init block, because initializers
     * and init run in textual order and the value must already exist when ::class is taken.
     */
    public override var id: Int = 0
    public var model: String = ""
    public var year: String = ""
    public var programNumber: String = ""
    public var programDate: String = ""
    public var confirmationIndicator: String = ""
    /**
     * vehicleMakeId and saveStopStart are Int like id, so they share its reading path and its
     * requirement that the key be present and readable.
     */
    public var vehicleMakeId: Int = 0
    public var saveStopStart: Int = 0
    /**
     * These two are nullable and start at null, so their init blocks can't take ::class of the
     * value and test the literal String::class instead. A failed read leaves them null instead of
     * aborting construction.
     */
    public var dig1: String? = null
    public var comments: String? = null

    // Each field is read according to its type; required fields throw when missing or null.
    init  {
        // has() guards the key, because the fallback branch calls json.get, which throws on a
        // missing key. Trace: for {"id": 7}, id is still 0, so Int::class matches,
        // getIntOrNull("id") is called and 7 passes the as Int? cast. If the key is absent, the if
        // yields null and the closing !! throws NullPointerException, so no half-built object is
        // returned.
        id = (if(json.has("id")){
            try {
                // The when matches on the class of the value held now, not on the declared
                // property type. If the default changed to a value of another class, a different
                // reader would be picked.
                when(id::class){
                        Int::class -> json.getIntOrNull("id")
                        String::class -> json.getStringOrNull("id")
                        Boolean::class -> json.getBooleanOrNull("id")
                        Long::class -> json.getLongOrNull("id")
                        Double::class -> json.getDoubleOrNull("id")
                        // This branch is taken only when the current value is a List. The element
                        // class comes from the first type argument of a TypeReference subclass,
                        // with a "? extends " prefix removed so Class.forName gets a plain class
                        // name. A non-parameterized type makes the !! throw, which the catch below
                        // turns into null.
                        List::class -> {
                            val type = object : TypeReference<kotlin.Int>() {}.type
                            val clazz = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
                            val jsonArray = json.getJSONArrayOrNull("id")
                            // The test is a substring match on the class name: any element class
                            // whose name contains Int or String keeps the array elements as they
                            // are. Any other class is built once per JSONObject element through
                            // its last declared constructor.
                            when(clazz.name.contains("Int") || clazz.name.contains("String")){
                                true -> jsonArray?.toList<Int>()
                                else -> jsonArray?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                            }
                        }
                        // JSONObject and JSONArray fields would be handed the nested JSON
                        // directly, with no conversion.
                        JSONObject::class -> json.getJSONOrNull("id")
                        JSONArray::class -> json.getJSONArrayOrNull("id")
                        else -> {
                            // For any other class, a nested JSON object goes to the class's last
                            // constructor only when that class extends Model directly. A subclass
                            // two levels below Model fails the superclass comparison.
                            val childJson = json.getJSONOrNull("id")
                            val clazz = id::class.javaObjectType
                            val isModel = clazz.superclass == Model::class.java
                            // Otherwise the raw value is cast with as?, which gives null on a type
                            // mismatch instead of throwing. That null then fails the !! on a
                            // required field.
                            if(isModel && childJson != null) clazz.constructors.last().newInstance(childJson)
                            else json.get("id") as? Int
                        }
                } as Int?
            } catch (e : Exception) {
                // Any exception is printed to the error stream and swallowed, including a
                // ClassCastException from the as Int? cast or a reflection failure. For required
                // fields the resulting null trips the !!, so the printed trace is the only record
                // of the underlying cause.
                e.printStackTrace()
                null
            }
        } else null)!!
        // Fields are assigned in a different order from their declarations, but each block reads
        // only its own key and its own default. The order therefore changes nothing except which
        // missing required key is reported first.
        vehicleMakeId = (if(json.has("vehicleMakeId")){
            try {
                // vehicleMakeId is 0 at this point, so the Int::class branch is the one chosen. It
                // gets the same requirement and the same failure handling as id.
                when(vehicleMakeId::class){
                        Int::class -> json.getIntOrNull("vehicleMakeId")
                        String::class -> json.getStringOrNull("vehicleMakeId")
                        Boolean::class -> json.getBooleanOrNull("vehicleMakeId")
                        Long::class -> json.getLongOrNull("vehicleMakeId")
                        Double::class -> json.getDoubleOrNull("vehicleMakeId")
                        List::class -> {
                            val type = object : TypeReference<kotlin.Int>() {}.type
                            val clazz = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
                            val jsonArray = json.getJSONArrayOrNull("vehicleMakeId")
                            when(clazz.name.contains("Int") || clazz.name.contains("String")){
                                true -> jsonArray?.toList<Int>()
                                else -> jsonArray?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                            }
                        }
                        JSONObject::class -> json.getJSONOrNull("vehicleMakeId")
                        JSONArray::class -> json.getJSONArrayOrNull("vehicleMakeId")
                        else -> {
                            val childJson = json.getJSONOrNull("vehicleMakeId")
                            val clazz = vehicleMakeId::class.javaObjectType
                            val isModel = clazz.superclass == Model::class.java
                            if(isModel && childJson != null) clazz.constructors.last().newInstance(childJson)
                            else json.get("vehicleMakeId") as? Int
                        }
                } as Int?
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
        } else null)!!
        // "" selects String::class, so model is read through getStringOrNull. The result must be a
        // String to pass the as String? cast. Because model backs getSearchTitle, a payload
        // without it can't produce a searchable object at all.
        model = (if(json.has("model")){
            try {
                when(model::class){
                        Int::class -> json.getIntOrNull("model")
                        String::class -> json.getStringOrNull("model")
                        Boolean::class -> json.getBooleanOrNull("model")
                        Long::class -> json.getLongOrNull("model")
                        Double::class -> json.getDoubleOrNull("model")
                        List::class -> {
                            val type = object : TypeReference<kotlin.String>() {}.type
                            val clazz = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
                            val jsonArray = json.getJSONArrayOrNull("model")
                            when(clazz.name.contains("Int") || clazz.name.contains("String")){
                                true -> jsonArray?.toList<Int>()
                                else -> jsonArray?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                            }
                        }
                        JSONObject::class -> json.getJSONOrNull("model")
                        JSONArray::class -> json.getJSONArrayOrNull("model")
                        else -> {
                            val childJson = json.getJSONOrNull("model")
                            val clazz = model::class.javaObjectType
                            val isModel = clazz.superclass == Model::class.java
                            // Reflection on String here works the same way as for id: String's
                            // superclass is not Model, so the check is false and the as? cast path
                            // is taken.
                            if(isModel && childJson != null) clazz.constructors.last().newInstance(childJson)
                            else json.get("model") as? String
                        }
                } as String?
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
        } else null)!!
        // year is held as text and read through the String::class branch. A reader result of any
        // other type fails the cast, is caught, becomes null, and the !! rejects the whole object.
        year = (if(json.has("year")){
            try {
                when(year::class){
                        Int::class -> json.getIntOrNull("year")
                        String::class -> json.getStringOrNull("year")
                        Boolean::class -> json.getBooleanOrNull("year")
                        Long::class -> json.getLongOrNull("year")
                        Double::class -> json.getDoubleOrNull("year")
                        List::class -> {
                            val type = object : TypeReference<kotlin.String>() {}.type
                            val clazz = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
                            val jsonArray = json.getJSONArrayOrNull("year")
                            when(clazz.name.contains("Int") || clazz.name.contains("String")){
                                true -> jsonArray?.toList<Int>()
                                else -> jsonArray?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                            }
                        }
                        JSONObject::class -> json.getJSONOrNull("year")
                        JSONArray::class -> json.getJSONArrayOrNull("year")
                        else -> {
                            val childJson = json.getJSONOrNull("year")
                            val clazz = year::class.javaObjectType
                            val isModel = clazz.superclass == Model::class.java
                            if(isModel && childJson != null) clazz.constructors.last().newInstance(childJson)
                            else json.get("year") as? String
                        }
                } as String?
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
        } else null)!!
        // programNumber is also required text read the same way as model. Its key name is
        // case-sensitive, so a payload spelling it differently counts as missing.
        programNumber = (if(json.has("programNumber")){
            try {
                when(programNumber::class){
                        Int::class -> json.getIntOrNull("programNumber")
                        String::class -> json.getStringOrNull("programNumber")
                        Boolean::class -> json.getBooleanOrNull("programNumber")
                        Long::class -> json.getLongOrNull("programNumber")
                        Double::class -> json.getDoubleOrNull("programNumber")
                        List::class -> {
                            val type = object : TypeReference<kotlin.String>() {}.type
                            val clazz = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
                            val jsonArray = json.getJSONArrayOrNull("programNumber")
                            when(clazz.name.contains("Int") || clazz.name.contains("String")){
                                true -> jsonArray?.toList<Int>()
                                else -> jsonArray?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                            }
                        }
                        JSONObject::class -> json.getJSONOrNull("programNumber")
                        JSONArray::class -> json.getJSONArrayOrNull("programNumber")
                        else -> {
                            val childJson = json.getJSONOrNull("programNumber")
                            val clazz = programNumber::class.javaObjectType
                            val isModel = clazz.superclass == Model::class.java
                            if(isModel && childJson != null) clazz.constructors.last().newInstance(childJson)
                            else json.get("programNumber") as? String
                        }
                } as String?
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
        } else null)!!
        // programDate stays a raw String. No date parsing or format check happens here, so any
        // string value that the reader returns is accepted.
        programDate = (if(json.has("programDate")){
            try {
                when(programDate::class){
                        Int::class -> json.getIntOrNull("programDate")
                        String::class -> json.getStringOrNull("programDate")
                        Boolean::class -> json.getBooleanOrNull("programDate")
                        Long::class -> json.getLongOrNull("programDate")
                        Double::class -> json.getDoubleOrNull("programDate")
                        List::class -> {
                            val type = object : TypeReference<kotlin.String>() {}.type
                            val clazz = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
                            val jsonArray = json.getJSONArrayOrNull("programDate")
                            when(clazz.name.contains("Int") || clazz.name.contains("String")){
                                true -> jsonArray?.toList<Int>()
                                else -> jsonArray?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                            }
                        }
                        JSONObject::class -> json.getJSONOrNull("programDate")
                        JSONArray::class -> json.getJSONArrayOrNull("programDate")
                        else -> {
                            val childJson = json.getJSONOrNull("programDate")
                            val clazz = programDate::class.javaObjectType
                            val isModel = clazz.superclass == Model::class.java
                            if(isModel && childJson != null) clazz.constructors.last().newInstance(childJson)
                            else json.get("programDate") as? String
                        }
                } as String?
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
        } else null)!!
        // saveStopStart is an Int read through getIntOrNull, like id. Its absence stops
        // construction even though every earlier field has already been filled.
        saveStopStart = (if(json.has("saveStopStart")){
            try {
                when(saveStopStart::class){
                        Int::class -> json.getIntOrNull("saveStopStart")
                        String::class -> json.getStringOrNull("saveStopStart")
                        Boolean::class -> json.getBooleanOrNull("saveStopStart")
                        Long::class -> json.getLongOrNull("saveStopStart")
                        Double::class -> json.getDoubleOrNull("saveStopStart")
                        List::class -> {
                            val type = object : TypeReference<kotlin.Int>() {}.type
                            val clazz = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
                            val jsonArray = json.getJSONArrayOrNull("saveStopStart")
                            when(clazz.name.contains("Int") || clazz.name.contains("String")){
                                true -> jsonArray?.toList<Int>()
                                else -> jsonArray?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                            }
                        }
                        JSONObject::class -> json.getJSONOrNull("saveStopStart")
                        JSONArray::class -> json.getJSONArrayOrNull("saveStopStart")
                        else -> {
                            val childJson = json.getJSONOrNull("saveStopStart")
                            val clazz = saveStopStart::class.javaObjectType
                            val isModel = clazz.superclass == Model::class.java
                            if(isModel && childJson != null) clazz.constructors.last().newInstance(childJson)
                            else json.get("saveStopStart") as? Int
                        }
                } as Int?
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
        } else null)!!
        // There is no !! around this expression. A missing key, a null reader result or a caught
        // exception all leave dig1 null, and construction continues.
        dig1 = if(json.has("dig1")){
            try {
                // The literal String::class always matches the String branch here, so this field
                // is read with getStringOrNull whatever its current value is.
                when(String::class){
                        Int::class -> json.getIntOrNull("dig1")
                        String::class -> json.getStringOrNull("dig1")
                        Boolean::class -> json.getBooleanOrNull("dig1")
                        Long::class -> json.getLongOrNull("dig1")
                        Double::class -> json.getDoubleOrNull("dig1")
                        List::class -> {
                            val type = object : TypeReference<kotlin.String>() {}.type
                            val clazz = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
                            val jsonArray = json.getJSONArrayOrNull("dig1")
                            when(clazz.name.contains("Int") || clazz.name.contains("String")){
                                true -> jsonArray?.toList<Int>()
                                else -> jsonArray?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                            }
                        }
                        JSONObject::class -> json.getJSONOrNull("dig1")
                        JSONArray::class -> json.getJSONArrayOrNull("dig1")
                        else -> {
                            val childJson = json.getJSONOrNull("dig1")
                            val clazz = String::class.javaObjectType
                            val isModel = clazz.superclass == Model::class.java
                            if(isModel && childJson != null) clazz.constructors.last().newInstance(childJson)
                            else json.get("dig1") as? String
                        }
                } as String?
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
        } else null
        // comments is optional in the same way as dig1. For example, a payload without "comments"
        // leaves comments null, and toJSON later passes that null to jsonOf under the "comments"
        // key.
        comments = if(json.has("comments")){
            try {
                // The when is fixed to String::class here as well, because a null value has no
                // runtime class to inspect.
                when(String::class){
                        Int::class -> json.getIntOrNull("comments")
                        String::class -> json.getStringOrNull("comments")
                        Boolean::class -> json.getBooleanOrNull("comments")
                        Long::class -> json.getLongOrNull("comments")
                        Double::class -> json.getDoubleOrNull("comments")
                        List::class -> {
                            val type = object : TypeReference<kotlin.String>() {}.type
                            val clazz = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
                            val jsonArray = json.getJSONArrayOrNull("comments")
                            when(clazz.name.contains("Int") || clazz.name.contains("String")){
                                true -> jsonArray?.toList<Int>()
                                else -> jsonArray?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                            }
                        }
                        JSONObject::class -> json.getJSONOrNull("comments")
                        JSONArray::class -> json.getJSONArrayOrNull("comments")
                        else -> {
                            val childJson = json.getJSONOrNull("comments")
                            val clazz = String::class.javaObjectType
                            val isModel = clazz.superclass == Model::class.java
                            if(isModel && childJson != null) clazz.constructors.last().newInstance(childJson)
                            else json.get("comments") as? String
                        }
                } as String?
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
        } else null
        // confirmationIndicator is parsed last although it is declared fourth. As required text, a
        // missing key fails construction only after the nine other keys have been read and any of
        // their read errors printed.
        confirmationIndicator = (if(json.has("confirmationIndicator")){
            try {
                when(confirmationIndicator::class){
                        Int::class -> json.getIntOrNull("confirmationIndicator")
                        String::class -> json.getStringOrNull("confirmationIndicator")
                        Boolean::class -> json.getBooleanOrNull("confirmationIndicator")
                        Long::class -> json.getLongOrNull("confirmationIndicator")
                        Double::class -> json.getDoubleOrNull("confirmationIndicator")
                        List::class -> {
                            val type = object : TypeReference<kotlin.String>() {}.type
                            val clazz = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
                            val jsonArray = json.getJSONArrayOrNull("confirmationIndicator")
                            when(clazz.name.contains("Int") || clazz.name.contains("String")){
                                true -> jsonArray?.toList<Int>()
                                else -> jsonArray?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                            }
                        }
                        JSONObject::class -> json.getJSONOrNull("confirmationIndicator")
                        JSONArray::class -> json.getJSONArrayOrNull("confirmationIndicator")
                        else -> {
                            val childJson = json.getJSONOrNull("confirmationIndicator")
                            val clazz = confirmationIndicator::class.javaObjectType
                            val isModel = clazz.superclass == Model::class.java
                            if(isModel && childJson != null) clazz.constructors.last().newInstance(childJson)
                            else json.get("confirmationIndicator") as? String
                        }
                } as String?
            } catch (e : Exception) {
                e.printStackTrace()
                null
            }
        } else null)!!
    }

    /**
     * Every property is written under the same key the init block reads, so a field rename has to
     * change both places together. dig1 and comments are passed even when null, and what jsonOf
     * does with a null value is decided inside jsonOf.
     */
    public override fun toJSON(): JSONObject = jsonOf(
        "id" to id,
        "vehicleMakeId" to vehicleMakeId,
        "model" to model,
        "year" to year,
        "programNumber" to programNumber,
        "programDate" to programDate,
        "saveStopStart" to saveStopStart,
        "dig1" to dig1,
        "comments" to comments,
        "confirmationIndicator" to confirmationIndicator,
    )

    /**
     * The search title is the model value. Since model is non-nullable and checked during
     * construction, callers get a String without any null handling.
     */
    override fun getSearchTitle(): String = model
}
