/*
 * Drives the login flow against a server from startServer, which is opened for each test instance
 * and closed in stop. The flow runs from LaunchActivity through the email and password steps. The
 * helpers fill the email or password field and click its button, and shown checks which fragment
 * is visible. waitFor is used wherever the outcome depends on a server reply. The tests cover the
 * one-site and many-site paths, input and server errors, driver and installer sites, the
 * forgotten-password page and token refresh. They check settings, stored credentials, recorded
 * server requests and the next started activity.
 */
package com.fenlevan.scorpionapp.ui.login

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TestSupport.screenshot
import com.fenlevan.scorpionapp.TestSupport.startNext
import com.fenlevan.scorpionapp.TestSupport.startServer
import com.fenlevan.scorpionapp.TestSupport.waitFor
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.token.TokenLifecycleHandler
import com.fenlevan.scorpionapp.ui.domain.token.refreshToken
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.melratec.installer.InstallerApp
import com.melratec.installer.home.InstallerHomeActivity
import com.melratec.utils.views.DropdownToast
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * JUnit makes a new instance of the class for each test method, so every test gets its own
     * server, which stop closes.
     */
    private val server = startServer()
    private val settings = Injector.instance.settings

    @After
    fun stop() = server.close()

    /**
     * The !! makes a missing fragment fail the test with a NullPointerException instead of reading
     * as not shown.
     */
    private fun shown(activity: Activity, fragmentId: Int) =
        (activity as FragmentActivity).supportFragmentManager.findFragmentById(fragmentId)!!.isVisible

    private fun openLogin(): Activity {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        return startNext()
    }

    private fun submitEmail(login: Activity, email: String) {
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<View>(R.id.checkAccounts).performClick()
    }

    private fun submitPassword(login: Activity, password: String) {
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.login).performClick()
    }

    /** From the app's start to the password step of email's only site, then logs in. */
    private fun logIn(email: String) {
        val login = openLogin()
        submitEmail(login, email)
        waitFor { shown(login, R.id.passwordFragment) }
        submitPassword(login, "secret")
    }

    /**
     * Peeks rather than consumes, so the started intent can be checked first and still be opened
     * afterwards by startNext.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()

    @Test
    fun oneSiteLogsInToHome() {
        logIn("one@example.com")
        waitFor { nextStarted() != null }
        assertEquals(LaunchActivity::class.java.name, nextStarted().component!!.className)
        // A successful login starts LaunchActivity again rather than home, so two startNext calls
        // are needed: the first brings up LaunchActivity and the second the MenuActivity it opens.
        startNext()
        assertEquals(MenuActivity::class.java, startNext().javaClass)
        assertEquals("one@example.com", settings.user!!.email)
        // The login is also kept in credentials, and only the first entry's email is checked.
        assertEquals("one@example.com", Injector.instance.credentials.getCredentials().first().email)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun choiceOfSitesShowsLogoCardsThenLogsIn() {
        val login = openLogin()
        submitEmail(login, "multi@example.com")
        // For this email the server's answer leads to the single sign-on fragment with site cards
        // instead of straight to the password step.
        waitFor { shown(login, R.id.singleSignOnFragment) }
        val logos = listOf(R.id.site1Image, R.id.site2Image, R.id.site3Image).map { login.findViewById<ImageView>(it) }
        // The logos arrive asynchronously, so the screenshot waits until all three are shown with
        // a drawable.
        waitFor { logos.all { it.isShown && it.drawable != null } }
        screenshot(login, "login-sites")
        // Picking the second card switches to the password step without a wait, and stores that
        // site's API URL and its ratsId, R2, in settings.
        login.findViewById<View>(R.id.site2Card).performClick()
        assertTrue(shown(login, R.id.passwordFragment))
        assertEquals(server.host, settings.APIUrl)
        assertEquals("R2", settings.ratsId)
        val toggle = login.findViewById<View>(R.id.showPassword)
        // The toggle's bitmap is kept from before the click so the final assertion can prove the
        // icon changed.
        val show = (toggle.background as BitmapDrawable).bitmap
        screenshot(login, "login-password")
        toggle.performClick()
        screenshot(login, "login-password-shown")
        assertFalse(show.sameAs((toggle.background as BitmapDrawable).bitmap))
        submitPassword(login, "secret")
        waitFor { nextStarted() != null }
        assertTrue(settings.getToken() != null)
    }

    @Test
    fun errorsAreShown() {
        val login = openLogin()
        submitEmail(login, "not an email")
        // A malformed email sets an error on the field at once, with no server round trip and so
        // no wait.
        assertTrue(login.findViewById<EditText>(R.id.email).error != null)
        submitEmail(login, "nobody@example.com")
        // Server-side errors show up through DropdownToast, so its last text is compared with the
        // expected string resource.
        waitFor { DropdownToast.lastText == login.getString(R.string.login_error_no_sites_found) }
        submitEmail(login, "other@example.com")
        // This email belongs to another brand: an AlertDialog naming otherbrand appears, and it is
        // dismissed so the next submission can go ahead.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("otherbrand"))
        dialog.dismiss()
        submitEmail(login, "one@example.com")
        waitFor { shown(login, R.id.passwordFragment) }
        submitPassword(login, "wrong")
        waitFor { DropdownToast.lastText == login.getString(R.string.login_error_password) }
        // After the wrong password no token may have been stored.
        assertEquals(null, settings.getToken())
    }

    @Test
    fun driverSiteUsesDriverLogin() {
        logIn("driver@example.com")
        // Driver sites log in through the driver endpoint; the server's recorded requests prove
        // which endpoint was called.
        waitFor { settings.getToken() != null }
        assertTrue(settings.isDriverMode)
        assertTrue("POST /v1/driver/login" in server.requests)
    }

    @Test
    fun installerSiteOpensTheInstaller() {
        logIn("installer@example.com")
        waitFor { nextStarted() != null }
        assertEquals(InstallerHomeActivity::class.java, startNext().javaClass)
        // InstallerApp holds baseUrl and token statically. They are cleared before the second
        // launch, so that launch must set both again from settings on its own.
        assertEquals(server.host, InstallerApp.baseUrl)
        assertEquals(settings.getToken(), InstallerApp.token)
        InstallerApp.token = null
        InstallerApp.baseUrl = ""
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertEquals(InstallerHomeActivity::class.java, startNext().javaClass)
        assertEquals(server.host to settings.getToken(), InstallerApp.baseUrl to InstallerApp.token)
    }

    @Test
    fun forgottenPasswordLoadsItsPage() {
        val login = openLogin()
        login.findViewById<View>(R.id.forgotPassword).performClick()
        val page = startNext()
        assertEquals("https://portal.example/home/forgotpassword", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun refreshTokenLogsInAgainAndOpensLoginOnRefusal() {
        Injector.instance.credentials.save("one@example.com", "secret")
        App.instance.isOnBackground = false
        // The saved credentials let refreshToken log in again while the app counts as in the
        // foreground. The second refresh, after the password changes, is refused and must restart
        // at LaunchActivity and then LoginActivity with the email already filled in.
        TokenLifecycleHandler().refreshToken()
        waitFor { settings.getToken() != null }
        // Changing the stored user's password on the server makes the saved credentials wrong.
        server.user("one@example.com")!!.put("password", "changed")
        TokenLifecycleHandler().refreshToken()
        waitFor { nextStarted() != null }
        assertEquals(LaunchActivity::class.java.name, nextStarted().component!!.className)
        startNext()
        val login = startNext()
        assertEquals(LoginActivity::class.java, login.javaClass)
        assertEquals("one@example.com", login.findViewById<EditText>(R.id.email).text.toString())
    }
}
