/*
 * Runs the two-step login flow: it looks up the sites for an email, then signs in with a password
 * for the chosen site. checkEmail stores the fetched sites and the email. selectedSite copies the
 * chosen site's mode flags, brand, ids, logo and API host into settings, then asks the view for
 * the password. login reads the driver flag back from settings to pick the auth call, then routes
 * each status to the view. The calls depend on this order: selectedSite returns early with no
 * stored sites, and login sends the stored email, which stays null until a lookup finds a site.
 */
package com.fenlevan.scorpionapp.ui.login.login

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.domain.SingleSignOnRepository
import com.fenlevan.scorpionapp.ui.storage.CredentialsManager
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.WrongBrandDialog

class LoginPresenter(internal var view: LoginContract.View) : LoginContract.Presenter {

    /**
     * Set only when a lookup returns at least one site, and passed unchanged to both auth calls.
     */
    private var email: String? = null
    private val credentials : CredentialsManager = Injector.getInstance().credentials
    private var settings : SettingsManager = Injector.getInstance().settings

    /**
     * Holds the sites from the last lookup; selectedSite indexes into it, so the index must refer
     * to the list the view was last shown.
     */
    private var sites: List<Site>? = null

    init {
        view.initFragments()

        // Prefills the email field from the first saved credential; with none saved the field is
        // left alone.
        val list = credentials.getCredentials()

        if (list.isNotEmpty()) {
            view.setEmailText(list.first().email)
        }
    }

    override fun checkEmail(email: String) {
        view.showProgress(true)
        SingleSignOnRepository.getSites(email, successCallback = { sites ->
            view.showProgress(false)
            this.sites = sites

            if (sites.isEmpty()) {
                view.showNoSitesFoundError()
            } else {
                this.email = email

                // With one site the picker is skipped and that site is selected at once; with two
                // or more the view lists them.
                if (sites.size > 1) {
                    view.showSites(sites)
                } else {
                    selectedSite(0)
                }
            }
        }, wrongBrandCallback = { service: Site ->
            view.showProgress(false)
            WrongBrandDialog.show(service.brand ?: "")
        }, failureCallback = { error: APIError ->
            view.showProgress(false)

            if (error.statusCode != 404) {
                // Any failure other than a 404 is shown as a retrieval error; a 404 is reported
                // the same way as an empty site list.
                view.showErrorRetrievingSites()
            } else {
                view.showNoSitesFoundError()
            }
        })
    }

    override fun selectedSite(index: Int) {
        val sites = sites ?: return

        val site = sites[index]

        // Driver mode is set only when userType is exactly "driver"; login later reads this flag
        // to choose the driver endpoint.
        settings.isDriverMode = site.userType == "driver"
        settings.isInstallerMode = site.isInstaller

        settings.brand = site.brand
        settings.ratsId = site.ratsId
        settings.logoUrl = site.logoUrl
        site.apiUrl?.let {
            settings.APIUrl = it.replace("https://", "")
        }

        view.showPassword(site)
    }

    override fun login(password: String) {
        view.showProgress(true)

        view.hideKeyboard()

        // The branch follows the flag last written by selectedSite, not a value held by this
        // presenter.
        if (settings.isDriverMode) {
            AuthRepository.driverLogin(email, password) { response, error ->
                view.showProgress(false)

                when (response) {
                    AuthRepository.LoginStatus.success -> view.openLaunch()
                    // Incomplete credentials send the user back to the email step before the error
                    // is shown.
                    AuthRepository.LoginStatus.incompleteCredentials -> {
                        view.showEmail()
                        view.showGenericError()
                    }
                    AuthRepository.LoginStatus.invalidPassword -> {
                        view.showPasswordError(error ?: "There was an unknown error")
                    }
                    else -> {
                    }
                }
            }
        } else {
            AuthRepository.login(email, password) { response, error ->
                view.showProgress(false)

                when (response) {
                    // On success, a site flagged as installer opens the installer screen instead
                    // of the launch screen.
                    AuthRepository.LoginStatus.success -> if (settings.isInstallerMode) view.openInstaller() else view.openLaunch()
                    AuthRepository.LoginStatus.incompleteCredentials -> {
                        view.showEmail()
                        view.showGenericError()
                    }
                    AuthRepository.LoginStatus.invalidPassword -> {
                        view.showPasswordError(error ?: "There was an unknown error")
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
