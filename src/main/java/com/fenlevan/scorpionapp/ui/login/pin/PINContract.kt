/*
 * The presenter takes a typed PIN or a forgotten-PIN tap and answers through the view's methods.
 */
package com.fenlevan.scorpionapp.ui.login.pin

interface PINContract {
    interface View {
        fun isBiometricAvailable(): Boolean
        fun openBiometric()
        fun openHome()
        fun showDifferentPinsError()
        fun openLogin()
    }

    interface Presenter {
        fun submit(pin: String)
        fun forgotPin()
    }
}
