/*
 * Splits the login screen into a view, which displays sites, errors and progress and opens other
 * screens, and a presenter, which receives the email, site choice and password.
 */
package com.fenlevan.scorpionapp.ui.login.login

import com.fenlevan.scorpionapp.data.models.Site

interface LoginContract {
    interface View {
        fun initFragments()
        fun openInstaller()
        fun showPasswordError(error: String)
        fun showProgress(show: Boolean)
        fun hideKeyboard()
        fun setEmailText(text: String)
        fun setPasswordText(text: String)
        fun showUnableToLogin()
        fun showEmail()
        fun showSites(sites: List<Site>)
        fun showPassword(site: Site)
        fun showNoSitesFoundError()
        fun showErrorRetrievingSites()
        fun showGenericError()
        fun openHome()
        fun openLaunch()
    }

    interface Presenter {
        fun checkEmail(email: String)
        fun selectedSite(index: Int)
        fun login(password: String)
    }
}
