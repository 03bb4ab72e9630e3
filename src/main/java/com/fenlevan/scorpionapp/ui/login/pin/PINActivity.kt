package com.fenlevan.scorpionapp.ui.login.pin

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.util.authentication.BiometricAuth
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.setVisible
import kotlinx.android.synthetic.main.pin.*
import org.jetbrains.anko.startActivity

class PINActivity : BaseActivity(), PINContract.View {
    private lateinit var presenter: PINContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin)
        submit.setOnClickListener { presenter.submit(pin.text.toString()) }
        forgotPin.setOnClickListener { presenter.forgotPin() }
        presenter = PINPresenter(this)
    }

    override fun isBiometricAvailable() = BiometricAuth.isAvailable(this)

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

    override fun toolbar(): CustomToolbar? = null
}
