/*
 * Robolectric tests of the X-series catalogue against a StandInServer. They walk the vehicle type,
 * make, model and variant lists to the option rows, then either open a downloaded PDF or send a
 * file request. They also check that unreadable data, an unknown model or a closed server leave an
 * empty list and an error. Before each test the server starts, an installer logs in, and the home
 * is presented with the version, token and base URL from settings; after each test the server
 * closes. Screens load asynchronously, so waitFor polls until a condition holds, and errors are
 * read from DropdownToast.lastText.
 */
package com.melratec.installer

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.TestSupport.loginAs
import com.fenlevan.scorpionapp.TestSupport.startNext
import com.fenlevan.scorpionapp.TestSupport.startServer
import com.fenlevan.scorpionapp.TestSupport.waitFor
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.installer.series.x.InstallerSeriesXOptionsActivity
import com.melratec.installer.series.x.InstallerSeriesXVariantListActivity
import com.melratec.utils.views.DropdownToast
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SeriesXTest {
    /**
     * Set in start. Tests read and change its JSON data and check its request log.
     */
    private lateinit var server: StandInServer
    private val settings get() = Injector.instance.settings

    @Before
    fun start() {
        server = startServer()
        loginAs(server, "installer@example.com")
        // The token and base URL come from the login just made, so the screens talk to this
        // server.
        InstallerApp.present(Robolectric.buildActivity(Activity::class.java).setup().get(), settings, App.versionString, settings.getToken(), settings.baseUrl)
    }

    @After
    fun close() = server.close()

    /** Waits for the list, then picks the row titled title. */
    private fun pick(title: String, expected: List<String>): Activity {
        // The adapter is set only after the list has loaded from the server, hence the wait.
        val list = startNext().findViewById<ListView>(R.id.list)
        waitFor { list.adapter != null }
        // The full row order is checked before clicking, so the index taken from expected is the
        // row the screen shows.
        assertEquals(expected, (0 until list.adapter.count).map { list.adapter.getItem(it) })
        list.performItemClick(null, expected.indexOf(title), 0)
        return list.context as Activity
    }

    private fun rows(activity: Activity): List<String> {
        // A 5000 px tall layout lets every row exist as a child view. Each row's text is read from
        // its second child, so the options screen gives seven strings.
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 500, 5000)
        return (0 until list.childCount).map { ((list.getChildAt(it) as ViewGroup).getChildAt(1) as TextView).text.toString() }
    }

    @Test
    fun walksCatalogueAndViewsDocument() {
        startNext().findViewById<Button>(R.id.xSeries).performClick()
        pick("Car", listOf("Car", "Van"))
        val makes = startNext()
        val list = makes.findViewById<ListView>(R.id.list)
        waitFor { list.adapter?.count == 2 }
        // Search ignores case: VAUX leaves only Vauxhall. Clearing it brings back both makes, with
        // Ford at index 0.
        makes.findViewById<EditText>(R.id.search).setText("VAUX")
        assertEquals("Vauxhall", list.adapter.getItem(0))
        assertEquals(1, list.adapter.count)
        makes.findViewById<EditText>(R.id.search).setText("")
        list.performItemClick(null, 0, 0)
        pick("Focus", listOf("Focus", "Fiesta"))
        pick("Focus 1.0 EcoBoost", listOf("Focus 1.0 EcoBoost", "Focus 1.5 TDCi"))

        val options = startNext()
        waitFor { rows(options).size == 7 }
        // Row five joins this model's two inputs with a comma and a line break; for the Fiesta the
        // same row is empty.
        assertEquals("Ignition,\nDoor", rows(options)[5])
        options.findViewById<Button>(R.id.viewDoc).performClick()
        // viewDoc first opens another screen, taken here, before the viewer intent is started.
        startNext()
        var viewer: Intent? = null
        // The download runs in the background, so the application's started activities are polled
        // until the viewer appears.
        waitFor { viewer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; viewer != null }
        assertEquals(Intent.ACTION_VIEW to "application/pdf", viewer!!.action to viewer!!.type)
        // The PDF is saved in the cache directory as document.pdf and handed over through the file
        // provider's content URI with the PDF MIME type.
        assertEquals("content://com.fenlevan.scorpionapp.fileprovider/documents/document.pdf", viewer!!.data.toString())
        assertTrue(File(options.cacheDir, "document.pdf").readText().startsWith("%PDF"))
        assertTrue(server.requests.contains("GET /v1/x-series/variants/1000/download"))
    }

    @Test
    fun modelWithoutInputsShowsRowsAndRequestsFile() {
        startNext().findViewById<Button>(R.id.xSeries).performClick()
        pick("Car", listOf("Car", "Van"))
        pick("Ford", listOf("Ford", "Vauxhall"))
        pick("Fiesta", listOf("Focus", "Fiesta"))
        pick("Fiesta 1.1", listOf("Fiesta 1.1"))
        val options = startNext()
        waitFor { rows(options).size == 7 }
        assertEquals(listOf("Fiesta", "2018", "P-101", "No", "N/A", "", "Blue LED"), rows(options))
        // For this variant, viewDoc shows a dialog instead of a viewer. Accepting it sends a file
        // request, and the wait needs both the success dialog showing and the request stored on
        // the server.
        options.findViewById<Button>(R.id.viewDoc).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val x = server.data.getJSONObject("xseries")
        waitFor { (ShadowDialog.getLatestDialog() as AlertDialog).isShowing && x.getJSONArray("fileRequests").length() > 0 }
        val success = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(options.getString(R.string.installer_x_series_request_success_dialog_message),
            success.findViewById<TextView>(android.R.id.message)!!.text)
        // The stored request names variant 1010, the one picked as Fiesta 1.1.
        assertEquals(1010, x.getJSONArray("fileRequests").getJSONObject(0).getInt("variantId"))
    }

    /** Opens the options of model with the Fiesta's variant and waits for the error they show. */
    private fun optionsShowingError(model: JSONObject): Activity {
        // Cleared first, so the wait below ends only on an error raised by this screen, which is
        // built directly from the two JSON extras.
        DropdownToast.lastText = null
        return Robolectric.buildActivity(InstallerSeriesXOptionsActivity::class.java, Intent()
            .putExtra(InstallerSeriesXOptionsActivity.MODEL_KEY, model.toString())
            .putExtra(InstallerSeriesXOptionsActivity.VARIANT_OPTIONS_KEY, server.data.getJSONObject("xseries").getJSONArray("variants").getJSONObject(2).toString()))
            .setup().get().also { waitFor { DropdownToast.lastText != null } }
    }

    @Test
    fun unknownModelShowsError() {
        val x = server.data.getJSONObject("xseries")
        // A copy of model 1 with id 999, which the server does not list, gives the generic error
        // text and no rows.
        val options = optionsShowingError(JSONObject(x.getJSONArray("models").getJSONObject(1).toString()).put("id", 999))
        assertEquals(options.getString(com.fenlevan.scorpionapp.R.string.login_error_generic), DropdownToast.lastText)
        assertEquals(0, rows(options).size)
    }

    @Test
    fun unreadableOrFailedListsShowTheError() {
        val x = server.data.getJSONObject("xseries")
        // Adds a make holding only an id and a vehicleTypeId. The Van make list then shows an
        // error and no rows.
        x.getJSONArray("makes").put(JSONObject().put("id", 13).put("vehicleTypeId", 2))
        // Adds an input entry whose input object holds only an id, for model 101.
        x.getJSONArray("inputs").put(JSONObject().put("modelId", 101).put("input", JSONObject().put("id", 3)))
        DropdownToast.lastText = null
        startNext().findViewById<Button>(R.id.xSeries).performClick()
        pick("Van", listOf("Car", "Van"))
        val makes = startNext().findViewById<ListView>(R.id.list)
        waitFor { DropdownToast.lastText != null }
        assertEquals(0, makes.adapter.count)

        // The options of model 1 then show an error and no rows.
        assertEquals(0, rows(optionsShowingError(x.getJSONArray("models").getJSONObject(1))).size)

        DropdownToast.lastText = null
        // With the server closed the variant request fails, so the variant list opened directly
        // shows the error and stays empty.
        server.close()
        val variants = Robolectric.buildActivity(InstallerSeriesXVariantListActivity::class.java, Intent()
            .putExtra(InstallerSeriesXVariantListActivity.VARIANT_KEY, x.getJSONArray("models").getJSONObject(0).toString())).setup().get()
        waitFor { DropdownToast.lastText != null }
        assertEquals(0, variants.findViewById<ListView>(R.id.list).adapter.count)
    }
}
