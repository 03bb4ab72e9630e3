/*
 * Robolectric tests of the address form. The form is started for a result with an
 * InstallerAddress, shows the first address line and the country by name, takes a country from a
 * dialog, and on back returns the edited address with RESULT_OK. Both open and the home test build
 * the form from the intent Robolectric recorded for startActivityForResult, so the form gets
 * exactly the extras its caller packed.
 */
package com.melratec.installer

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.fenlevan.scorpionapp.TestSupport.startNext
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.data.models.installer.InstallerAddress
import com.melratec.installer.extensions.getParamAddress
import com.melratec.installer.newVehicle.InstallerAddAddressActivity
import com.melratec.installer.views.InstallerFormEditText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AddAddressTest {
    /**
     * Goes through the public start method from a bare activity. The request code 7 coming back
     * shows that start passes the caller's code through unchanged.
     */
    private fun open(address: JSONObject): InstallerAddAddressActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        InstallerAddAddressActivity.start(caller, InstallerAddress(address), 7)
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        return Robolectric.buildActivity(InstallerAddAddressActivity::class.java, started.intent).setup().get()
    }

    private fun Activity.field(id: Int) = findViewById<InstallerFormEditText>(id)

    @Test
    fun homeOpensAddressAndShowsReturnedOne() {
        InstallerApp.present(Robolectric.buildActivity(Activity::class.java).setup().get(), Injector.instance.settings, "v9", "t", "h")
        val home = startNext()
        home.findViewById<Button>(R.id.address).performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(InstallerAddAddressActivity::class.java, started.intent).setup().get()
        // A new address opened from home starts with an empty first line and United Kingdom as the
        // country.
        assertEquals("" to "United Kingdom", activity.field(R.id.address1).text to activity.field(R.id.country).text)
        activity.field(R.id.address1).text = "1 High St"
        activity.onBackPressed()
        // Robolectric does not deliver the result by itself, so it is handed to home here. Home
        // then shows the line joined with the country code.
        shadowOf(home).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        assertEquals("1 High St, GB", home.findViewById<TextView>(R.id.lastAddress).text.toString())
        home.findViewById<Button>(R.id.address).performClick()
        // The next click passes the returned address on, so home keeps it instead of starting
        // blank.
        assertEquals("1 High St", shadowOf(home).nextStartedActivityForResult.intent.getParamAddress()!!.address)
    }

    @Test
    fun editsAddressAndPicksCountry() {
        val activity = open(JSONObject().put("address", "1 High St").put("postcode", "AB1 2CD").put("country", "IE"))
        assertEquals("1 High St" to "Ireland", activity.field(R.id.address1).text to activity.field(R.id.country).text)
        activity.field(R.id.county).text = "Kent"
        activity.field(R.id.country).field.performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // Picking by display name keeps the test independent of the order of the dialog's items.
        dialog.clickOnItem(dialog.items.indexOf("France"))
        assertEquals("France", activity.field(R.id.country).text)
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getParamAddress()!!
        // The result carries the country as its code, FR, not the shown name. The postcode given
        // at start passes through unedited next to the new county.
        assertEquals(listOf("1 High St", "Kent", "AB1 2CD", "FR"), listOf(result.address, result.county, result.postcode, result.country))
    }

    @Test
    fun addressWithoutCountryShowsGB() {
        // An empty address has no country, so the form shows United Kingdom and returns GB.
        val activity = open(JSONObject())
        assertEquals("United Kingdom", activity.field(R.id.country).text)
        activity.onBackPressed()
        assertEquals("GB", shadowOf(activity).resultIntent.getParamAddress()!!.country)
    }
}
