/*
 * Tests the PIN lock that LaunchActivity shows when a token, lock-on-exit and a PIN are all stored
 * in settings. openPin sets all three before building LaunchActivity and casts the next activity
 * to PINActivity. next() consumes the next started activity and returns only its class name, or
 * null when nothing was started. The tests cover a wrong then right PIN, a forgotten PIN clearing
 * the token, and the biometric prompt.
 */
package com.fenlevan.scorpionapp.ui.login.pin

import android.hardware.biometrics.BiometricManager
import com.fenlevan.scorpionapp.TestSupport.startNext
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import kotlinx.android.synthetic.main.pin.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

@RunWith(RobolectricTestRunner::class)
class PINTest {
    /**
     * A getter, so each use reads the settings Injector holds at that moment, not one captured
     * when the test was built.
     */
    private val settings get() = Injector.instance.settings
    private fun next() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    private fun openPin(): PINActivity {
        settings.setToken("token")
        settings.lockOnExit = true
        settings.setPin("1234")
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        return startNext() as PINActivity
    }

    @Test
    fun wrongPinShowsErrorRightPinOpensHome() {
        val screen = openPin()
        screen.pin.setText("4321")
        screen.submit.performClick()
        assertTrue(screen.pinError.isShown)
        // next() consumes what it finds, so null here means the wrong PIN started nothing; the
        // right PIN below then starts MenuActivity.
        assertNull(next())
        screen.pin.setText("1234")
        screen.submit.performClick()
        assertEquals(MenuActivity::class.java.name, next())
    }

    @Test
    fun forgotPinClearsUserAndOpensLogin() {
        openPin().forgotPin.performClick()
        assertNull(settings.getToken())
        assertEquals(LoginActivity::class.java.name, next())
    }

    @Test
    fun biometricLoginAsksForThePrompt() {
        settings.setBioLogin(true)
        val manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
        // The shadow manager reports that biometrics can authenticate. With bio login on, the PIN
        // screen then adds androidx's BiometricFragment, found by its tag.
        Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(true)
        val screen = openPin()
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment"))
    }
}
