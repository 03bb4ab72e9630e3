/*
 * Robolectric tests of the account screen against a local test server, starting from the logged-in
 * home and server that LoggedInHome provides. Before each test, the account entry in the drawer is
 * opened and its fragment taken. Each test then drives the controls and checks what reaches the
 * server's user record and request log, what the settings store and which screens start. Network
 * answers come on other threads, so waitFor and settle run the main looper until those answers
 * land.
 */
package com.fenlevan.scorpionapp.ui.account.account

import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TestSupport.settle
import com.fenlevan.scorpionapp.TestSupport.startNext
import com.fenlevan.scorpionapp.TestSupport.waitFor
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.pin.PINActivity
import com.fenlevan.scorpionapp.ui.menu.LoggedInHome
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.menu.toolbarTitle
import com.fenlevan.scorpionapp.ui.settings.accountsettings.AccountSettingsActivity
import com.melratec.utils.color
import kotlinx.android.synthetic.main.account.*
import kotlinx.android.synthetic.main.menu.*
import kotlinx.android.synthetic.main.pin.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AccountTest : LoggedInHome() {
    /**
     * Read through the injector each time, so it is the same settings instance the app uses.
     */
    private val settings get() = Injector.instance.settings
    /**
     * The server's stored record for the logged-in user; tests edit it in place to change what the
     * server will answer.
     */
    private val serverUser get() = server.user("one@example.com")!!
    private lateinit var account: AccountFragment

    @Before
    fun openAccount() {
        // Set before the account opens, so the first load returns this first name.
        serverUser.put("firstName", "Olivia")
        // Drawer row 1 opens the account, which becomes the second fragment in the manager.
        home.drawerList.performItemClick(null, 1, 0)
        account = home.supportFragmentManager.fragments[1] as AccountFragment
    }

    @Test
    fun showsServerUserAndSavesUnitsAndAlerts() {
        // Waits for the first load, which shows first and last name together from the server.
        waitFor { account.name.text.toString() == "Olivia Jones" }
        account.units.performClick()
        account.pushNotifications.performClick()
        // Each switch tap sends its own save; this returns once both fields have changed on the
        // server.
        waitFor { serverUser.getString("distanceUnits") == "KMS" && !serverUser.getBoolean("alerts") }
        settle()
        // Exactly two saves were sent: the initial load sent none, and neither did settling
        // afterwards.
        assertEquals(2, server.requests.count { it == "PUT /v1/user" })
        serverUser.put("timezone", "Asia/Tokyo")
        // onShow reloads from the server. The reload picks up the new timezone and leaves both
        // switches off, matching the server.
        account.onShow()
        waitFor { account.timezone.text == "Asia/Tokyo" }
        assertFalse(account.units.isChecked || account.pushNotifications.isChecked)
    }

    @Test
    fun switchesTappedBackAtOnceAreSavedAndShowingSendsNothing() {
        waitFor { account.name.text.toString() == "Olivia Jones" }
        // Each switch is flipped and then flipped back at once.
        account.units.performClick()
        account.units.performClick()
        account.pushNotifications.performClick()
        account.pushNotifications.performClick()
        // All four taps reach the server; none is merged or lost.
        waitFor { server.requests.count { it == "PUT /v1/user" } == 4 }
        settle()
        // The server ends in the state the switches show, in whatever order the answers came;
        // units checked means MILES.
        assertEquals(account.units.isChecked, serverUser.getString("distanceUnits") == "MILES")
        assertEquals(account.pushNotifications.isChecked, serverUser.getBoolean("alerts"))
        // onShow pulls the server's changes, and setting the switches from them must not send a
        // save, so the count stays at 4.
        serverUser.put("distanceUnits", "KMS").put("alerts", false)
        account.onShow()
        waitFor { !account.units.isChecked && !account.pushNotifications.isChecked }
        settle()
        assertEquals(4, server.requests.count { it == "PUT /v1/user" })
    }

    @Test
    fun pinSetTwiceLocksTheNextStart() {
        account.setPin.performClick()
        // Setting the PIN starts the PIN screen, which startNext then builds.
        val screen = startNext() as PINActivity
        // Types a PIN into the field and submits it; each call is one step of the set-and-confirm
        // flow.
        fun type(pin: String) = screen.pin.setText(pin).also { screen.submit.performClick() }
        type("1234")
        type("4321")
        // A second entry that differs from the first shows the error.
        assertTrue(screen.pinError.isShown)
        type("")
        type("1234")
        type("1234")
        // After the mismatch, an empty submit and then the same PIN twice store the PIN and close
        // the screen.
        assertEquals("1234", settings.getPin())
        assertTrue(screen.isFinishing)
        // Turns on locking, so a fresh launch asks for the PIN first.
        account.lockOnExit.performClick()
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val lock = startNext() as PINActivity
        lock.pin.setText("1234")
        lock.submit.performClick()
        // The right PIN lets the launch go on to the menu.
        assertEquals(MenuActivity::class.java, startNext().javaClass)
    }

    @Test
    fun answersAfterTheAccountIsGoneAreDropped() {
        // A separate menu activity, so destroying it leaves home untouched.
        val controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
        controller.get().drawerList.performItemClick(null, 1, 0)
        // Recreation replaces the fragment, so the tap goes to the new instance.
        val turned = controller.recreate()
        (turned.get().supportFragmentManager.fragments[1] as AccountFragment).units.performClick()
        // The screen is destroyed before the save's answer has been handled.
        turned.pause().stop().destroy()
        // The save still reaches the server exactly once.
        waitFor { server.requests.count { it == "PUT /v1/user" } == 1 }
        settle()
        // An answer that arrives after the screen is gone must not break the session: a new launch
        // still reaches the menu.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertEquals(MenuActivity::class.java, startNext().javaClass)
    }

    @Test
    fun pickedTimezoneComesBackAndShows() {
        account.timezone.performClick()
        // Kept so the picker's result can be handed to home by hand, since Robolectric does not
        // deliver results between activities on its own.
        val request = shadowOf(home).peekNextStartedActivity()
        val picker = startNext()
        // The picker's content is a single ListView of time zone ids, in getAvailableIDs order.
        val zones = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        zones.performItemClick(null, TimeZone.getAvailableIDs().indexOf("Asia/Tokyo"), 0)
        // Home receives the result code and intent that the picker set.
        shadowOf(home).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The new zone shows at once, before the save reaches the server.
        assertEquals("Asia/Tokyo", account.timezone.text)
        waitFor { serverUser.getString("timezone") == "Asia/Tokyo" }
    }

    @Test
    fun driverLoginCannotChangeTimezone() {
        // Driver mode is set before the settings screen is built.
        settings.isDriverMode = true
        val screen = Robolectric.buildActivity(AccountSettingsActivity::class.java).setup().get()
        val driverAccount = screen.supportFragmentManager.fragments[0] as AccountFragment
        waitFor { driverAccount.name.text.toString() == "Olivia Jones" }
        driverAccount.timezone.performClick()
        // In driver mode, the tap starts no picker.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // The timezone is drawn in the theme's gray text color.
        assertEquals(R.color.theme_text_gray.color, driverAccount.timezone.currentTextColor)
    }

    @Test
    fun mapTypeDialogStoresTheStyle() {
        // Opens the map type dialog, where item 1 is Satellite.
        account.mapType.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        // Both the stored style and the shown label change.
        assertEquals("Satellite" to "Satellite", settings.getMapStyle() to account.selectedMapType.text)
    }

    @Test
    fun linksOpenTheirScreens() {
        // Pairs each link with the toolbar title of the screen it opens.
        mapOf(account.subscriptions to "Subscriptions", account.terms to "Terms and conditions",
            account.updateMedicalInfo to "Medical information", account.information to "Crash detection information",
            account.faqs to "Crash detection FAQ", account.crashTOs to "Crash detection terms",
            account.privacy to "Privacy policy").forEach { (link, title) ->
            link.performClick()
            // startNext builds the screen the click started, and its toolbar title names the
            // linked page.
            assertEquals(title, (startNext() as AppCompatActivity).toolbarTitle())
        }
    }
}
