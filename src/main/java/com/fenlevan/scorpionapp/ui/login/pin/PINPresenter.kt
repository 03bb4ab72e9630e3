/*
 * Checks an entered PIN against the stored one, and at creation opens biometric login when the
 * setting is on and the view reports it is available; forgotPin clears stored user data before
 * sending the user to login.
 */
package com.fenlevan.scorpionapp.ui.login.pin

import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.storage.SettingsManager

class PINPresenter(view: PINContract.View): PINContract.Presenter {

    internal var view: PINContract.View = view
    val settings: SettingsManager = Injector.instance.getSettings()

    init {
        if (settings.getBioLogin() && view.isBiometricAvailable()) {
            view.openBiometric()
        }
    }

    override fun submit(pin: String) {
        if (pin == settings.getPin()) view.openHome()
        else view.showDifferentPinsError()
    }

    override fun forgotPin() {
        settings.resetUserData()
        view.openLogin()
    }

}
