/*
 * Logs in again with the first stored credentials, skipping the call while a login is already
 * loading. If the login does not succeed and the app is in the foreground, the launch screen
 * opens; with no stored credentials nothing happens.
 */
package com.fenlevan.scorpionapp.ui.domain.token

import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository

fun TokenLifecycleHandler.refreshToken() {
    if (AuthRepository.isLoading) return

    val credentials = Injector
        .getInstance()
        .getCredentials()
        .credentials
        .firstOrNull()

    credentials?.let {
        AuthRepository.login(it.email, it.password) { status, _ ->
            if (status != AuthRepository.LoginStatus.success && !App.getInstance().isOnBackground) {
                App.openLaunch()
            }
        }
    }
}
