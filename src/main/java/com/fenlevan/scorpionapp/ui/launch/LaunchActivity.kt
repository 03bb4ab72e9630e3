package com.fenlevan.scorpionapp.ui.launch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.login.pin.PINActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.melratec.installer.InstallerApp
import org.jetbrains.anko.startActivity

/**
 * Routes to login without a saved token, to the installer after an installer site's login, to the
 * PIN screen when the app locks, else home.
 */
class LaunchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = Injector.instance.settings
        when {
            settings.getToken() == null -> startActivity<LoginActivity>()
            settings.isInstallerMode ->
                InstallerApp.present(this, settings, App.versionString, settings.getToken(), settings.baseUrl)
            settings.lockOnExit && !settings.getPin().isNullOrEmpty() -> startActivity<PINActivity>()
            else -> startActivity<MenuActivity>()
        }
        finish()
    }
}
