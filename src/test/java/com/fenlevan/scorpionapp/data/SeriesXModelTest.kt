/*
 * Checks SeriesXModel's JSON handling under Robolectric. Parsing and writing back keeps every key
 * and value. dig1 and comments are written as JSON null when they are absent. A missing year makes
 * the constructor throw.
 */
package com.fenlevan.scorpionapp.data

import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SeriesXModelTest {
    private val json = JSONObject("""{"id": 7, "vehicleMakeId": 3, "model": "Golf", "year": "2019", "programNumber": "P12",
        "programDate": "2020-01-01", "saveStopStart": 1, "confirmationIndicator": "Y"}""")

    /**
     * Turns the object into a key-to-value map, so JSON objects compare by content and key order
     * does not matter.
     */
    private fun JSONObject.map() = keys().asSequence().associateWith { get(it) }

    @Test
    fun roundTripsWithOrWithoutOptionalFields() {
        val bare = SeriesXModel(json)
        assertNull(bare.dig1)
        // Absent optional fields are written as explicit JSON nulls, so the expected map is the
        // input plus those two keys.
        assertEquals(json.map() + mapOf("dig1" to JSONObject.NULL, "comments" to JSONObject.NULL), bare.toJSON().map())
        json.put("dig1", "D1").put("comments", "ok")
        // With both optional fields set, two round trips reproduce the input exactly.
        assertEquals(json.map(), SeriesXModel(SeriesXModel(json).toJSON()).toJSON().map())
    }

    @Test(expected = NullPointerException::class)
    fun refusesAMissingRequiredField() {
        // year is required, so without it the constructor must throw NullPointerException.
        json.remove("year")
        SeriesXModel(json)
    }
}
