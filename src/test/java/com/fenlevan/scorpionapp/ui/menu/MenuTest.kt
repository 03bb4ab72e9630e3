package com.fenlevan.scorpionapp.ui.menu

import android.content.DialogInterface
import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.TestSupport.loginAs
import com.fenlevan.scorpionapp.TestSupport.screenshot
import com.fenlevan.scorpionapp.TestSupport.settle
import com.fenlevan.scorpionapp.TestSupport.startNext
import com.fenlevan.scorpionapp.TestSupport.startServer
import com.fenlevan.scorpionapp.TestSupport.waitFor
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import kotlinx.android.synthetic.main.app_settings.*
import kotlinx.android.synthetic.main.menu.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Home, reached from LaunchActivity when logged in on the stand-in server. */
abstract class LoggedInHome {
    val server = startServer().also { loginAs(it, "one@example.com") }
    /**
     * Set by openHome before each test runs.
     */
    lateinit var home: MenuActivity

    @Before
    fun openHome() {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        home = startNext() as MenuActivity
    }

    @After
    fun stop() = server.close()
}

/**
 * The title is taken as the last child of the custom toolbar view, which must be a TextView.
 */
fun AppCompatActivity.toolbarTitle() = (supportActionBar!!.customView as ViewGroup).let { (it.getChildAt(it.childCount - 1) as TextView).text.toString() }

@RunWith(RobolectricTestRunner::class)
class MenuTest : LoggedInHome() {
    private fun list(entry: Int) = home.supportFragmentManager.fragments[entry].view as ListView
    private fun titles(entry: Int) = (0 until list(entry).count).map { list(entry).adapter.getItem(it).toString() }

    @Test
    fun drawerMovesBetweenEntriesAndVehicleOpensDetails() {
        // The first entry lists two vehicles. Clicking position 1 starts the details screen for
        // vehicle id 2, which is passed as JSON in the vehicle extra.
        waitFor { list(0).count == 2 }
        list(0).performItemClick(null, 1, 0)
        val details = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(".ui.vehicle.details.VehicleDetailsActivity", details.component!!.shortClassName)
        assertEquals(2, JSONObject(details.getStringExtra("vehicle")!!).getInt("id"))
        // Drawer position 1 is Account, and only the second of the three fragments may then be
        // visible.
        home.drawerList.performItemClick(null, 1, 0)
        assertEquals("Account", home.toolbarTitle())
        assertEquals(listOf(false, true, false), home.supportFragmentManager.fragments.map { it.isVisible })
    }

    @Test
    fun recreatedHomeShowsOneScreenWithItsTitle() {
        // A second MenuActivity is switched to Account and waits until the user request has been
        // sent and settled. After recreate it must still show only Account, with its title.
        val controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
        controller.get().drawerList.performItemClick(null, 1, 0)
        waitFor { "GET /v1/user" in server.requests }
        settle()
        val again = controller.recreate().get()
        assertEquals(listOf(false, true, false), again.supportFragmentManager.fragments.map { it.isVisible })
        assertEquals("Account", again.toolbarTitle())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun settingsEntriesOpenTheirScreens() {
        home.drawerList.performItemClick(null, 2, 0)
        // Each name, in order, matches the settings item at the same index. The started activity's
        // class must be that name plus Activity, and its toolbar title must equal the item's text.
        val screens = "Subscriptions Groups AccountSettings AppSettings CrashDetection MedicalInfo SOS".split(" ").mapIndexed { i, screen ->
            list(2).performItemClick(null, i, 0)
            (startNext() as AppCompatActivity).also { assertEquals("${screen}Activity" to titles(2)[i], it.javaClass.simpleName to it.toolbarTitle()) }
        }
        // screens[3] is AppSettingsActivity.
        screenshot(screens[3], "app-settings")
        // The fourth child beside the gMaps switch is the label for the Google option.
        assertEquals("Google", ((screens[3].gMaps.switch.parent as ViewGroup).getChildAt(3) as TextView).text)
        screens[3].gMaps.switch.performClick()
        screens[3].bioLogin.switch.performClick()
        // One click on each switch turns on Google maps and bio login in settings.
        assertTrue(Injector.instance.settings.useGMaps && Injector.instance.settings.getBioLogin())
    }

    @Test
    fun groupsOnlyForAUserWithGroups() {
        loginAs(server, "multi@example.com")
        home.drawerList.performItemClick(null, 2, 0)
        assertEquals(listOf("Subscriptions", "Account"), titles(2).take(2))
    }

    @Test
    fun logoutRestartsLoggedOutAtLogin() {
        home.drawerList.performItemClick(null, 2, 0)
        // Log out is found by its title, not by position, because the list's items change with the
        // user.
        list(2).performItemClick(null, titles(2).indexOf("Log out"), 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog and idling must restart at LaunchActivity, which goes on to
        // LoginActivity with the token cleared.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LaunchActivity::class.java, startNext().javaClass)
        assertEquals(LoginActivity::class.java, startNext().javaClass)
        assertNull(Injector.instance.settings.getToken())
    }
}
