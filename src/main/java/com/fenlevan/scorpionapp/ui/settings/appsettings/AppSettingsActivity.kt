/*
 * Shows two settings rows filled from the stored settings, each writing its new value back on
 * every change.
 */
package com.fenlevan.scorpionapp.ui.settings.appsettings

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.TitleActivity
import kotlinx.android.synthetic.main.app_settings.*

/** The map provider and biometric login. */
class AppSettingsActivity : TitleActivity() {
    override val titleRes = R.string.account_app_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_settings)
        val settings = Injector.instance.settings
        // The value is set before the listener is attached, so the initial fill does not write
        // back.
        gMaps.setValue(settings.useGMaps)
        gMaps.setOnCheckedChangeListener { settings.useGMaps = it }
        bioLogin.setValue(settings.getBioLogin())
        bioLogin.setOnCheckedChangeListener { settings.setBioLogin(it) }
    }
}
