/*
 * Holds the host, token and version string that the installer module's calls read. present sets
 * them each time it is called, then opens InstallerHomeActivity.
 */
package com.melratec.installer

import android.app.Activity
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.melratec.installer.home.InstallerHomeActivity
import org.jetbrains.anko.startActivity

/** The installer module's entry: keeps what its calls need and opens its home. */
object InstallerApp {
    var baseUrl: String = ""
    var token: String? = null
    var versionString: String = ""
    /**
     * While null, events are dropped, since the call goes through ?.
     */
    var analyticsDelegate: InstallerAppAnalyticsEventDelegate? = null

    fun present(activity: Activity, settings: SettingsManager, versionString: String, token: String?, baseUrl: String) {
        this.versionString = versionString
        this.token = token
        this.baseUrl = baseUrl
        // An unset ratsId is sent as an empty string.
        analyticsDelegate?.installerApp("installer_opened", mapOf("ratsId" to (settings.ratsId ?: "")))
        activity.startActivity<InstallerHomeActivity>()
    }
}
