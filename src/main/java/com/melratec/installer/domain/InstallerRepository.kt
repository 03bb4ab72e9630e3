package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.common.APIManager
import com.fenlevan.scorpionapp.data.common.APIManagerDataProvider
import com.melratec.installer.InstallerApp

/** The installer's API: the host and token InstallerApp was presented with. */
object InstallerRepository {
    val apiManager = APIManager(object : APIManagerDataProvider {
        override val baseUrl: String get() = InstallerApp.baseUrl
        override val token: String? get() = InstallerApp.token
    }, false)
}
