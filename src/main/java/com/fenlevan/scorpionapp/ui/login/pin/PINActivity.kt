/*
 * Asks for a PIN in one of two modes. By default it unlocks: the typed PIN or a forgotten-PIN tap
 * goes to PINPresenter, which answers through this view by opening home, login or biometrics. With
 * the SET_PIN extra it instead asks for a new PIN twice, stores it in settings and closes, and no
 * presenter is made.
 */
package com.fenlevan.scorpionapp.ui.login.pin

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.util.authentication.BiometricAuth
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.setVisible
import kotlinx.android.synthetic.main.pin.*
import org.jetbrains.anko.startActivity

class PINActivity : BaseActivity(), PINContract.View {
    /**
     * Created only in unlock mode; set mode returns before this is assigned and never reads it.
     */
    private lateinit var presenter: PINContract.Presenter
    /** In the set mode, the new PIN as typed the first time. */
    private var firstPin: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin)
        if (intent.getBooleanExtra(SET_PIN, false)) {
            submit.setText(R.string.account_set_pin)
            forgotPin.setVisible(false)
            submit.setOnClickListener { setPin(pin.text.toString()) }
            return
        }
        submit.setOnClickListener { presenter.submit(pin.text.toString()) }
        forgotPin.setOnClickListener { presenter.forgotPin() }
        // Assigned after the listeners, which is fine because they read presenter only when
        // tapped.
        presenter = PINPresenter(this)
    }

    override fun isBiometricAvailable() = BiometricAuth.isAvailable(this)

    /**
     * Success opens home; failure does nothing, leaving the PIN field to use.
     */
    override fun openBiometric() = BiometricAuth(this).authenticate({ openHome() }, {})

    override fun openHome() {
        startActivity<MenuActivity>()
        finish()
    }

    override fun showDifferentPinsError() = pinError.setVisible(true)

    override fun openLogin() {
        startActivity<LoginActivity>()
        finish()
    }

    /** The new PIN is typed twice and stored when both match; an empty PIN is refused. */
    private fun setPin(typed: String) {
        if (typed.isEmpty()) return
        // Cleared on every non-empty entry, so each round starts with an empty field.
        pin.text.clear()
        // For example, 1234 then 1234 stores the PIN and closes; 1234 then 1243 resets to the
        // first step and shows the error.
        when (firstPin) {
            null -> {
                firstPin = typed
                pinError.setVisible(false)
                pin.setHint(R.string.pin_repeat)
            }
            typed -> {
                Injector.instance.settings.setPin(typed)
                finish()
            }
            else -> {
                firstPin = null
                pin.setHint(R.string.pin_hint)
                showDifferentPinsError()
            }
        }
    }

    override fun toolbar(): CustomToolbar? = null

    companion object {
        /** A true extra opens the screen to choose a new PIN instead of unlocking. */
        const val SET_PIN = "setPin"
    }
}
