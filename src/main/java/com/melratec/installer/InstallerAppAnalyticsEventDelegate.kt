package com.melratec.installer

/** Receives the installer's analytics events; the host app hands one to InstallerApp. */
interface InstallerAppAnalyticsEventDelegate {
    fun installerApp(event: String, params: Map<String, String>)
}
