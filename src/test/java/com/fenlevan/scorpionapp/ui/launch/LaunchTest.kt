/*
 * Checks where LaunchActivity sends the user, depending on whether a token is stored. Without a
 * token, the test runs against the server from startServer. It expects the next activity to be
 * LoginActivity, with its email field and button shown and a non-empty version text, then prints
 * those texts and saves a screenshot. With a token set in Injector's settings beforehand, the next
 * activity must be MenuActivity.
 */
package com.fenlevan.scorpionapp.ui.launch

import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TestSupport.screenshot
import com.fenlevan.scorpionapp.TestSupport.startNext
import com.fenlevan.scorpionapp.TestSupport.startServer
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {
    /** Also the README's start command: prints what the first screen shows and saves target/launch.png. */
    @Test
    fun withoutTokenOpensLogin() = startServer().use {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        // The login screen is whatever startNext returns after LaunchActivity's setup, so setup
        // has to run first or there is nothing to open.
        val login = startNext()
        assertTrue(login is LoginActivity)
        val email = login.findViewById<TextView>(R.id.email)
        val button = login.findViewById<TextView>(R.id.checkAccounts)
        val version = login.findViewById<TextView>(R.id.version)
        println("First screen: ${login.javaClass.simpleName}; field '${email.hint}', button '${button.text}', version '${version.text}'")
        assertTrue(email.isShown && button.isShown && version.text.isNotEmpty())
        screenshot(login, "launch")
        println("Screenshot: target/launch.png")
    }

    @Test
    fun withTokenOpensHome() {
        // No server is started in this test, unlike the one above. The token is set before
        // LaunchActivity is built, since the launch reads it to choose between login and home.
        Injector.instance.settings.setToken("token")
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertEquals(MenuActivity::class.java, startNext().javaClass)
    }
}
