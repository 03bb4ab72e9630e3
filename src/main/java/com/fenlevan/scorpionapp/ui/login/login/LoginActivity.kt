/*
 * Serves as the login screen's view in a presenter/view pair, switching between three fragments
 * that are fixed in the layout: email entry, single sign-on site list and password entry.
 * initFragments looks the fragments up and attaches listeners that pass each user step (email,
 * chosen site, credentials) to the presenter. The presenter answers through the other overrides,
 * which fade one step in and the other two out, show error toasts, or start another activity. The
 * fragment fields are lateinit, so initFragments has to run before back presses or any step
 * switch, or those calls throw.
 */
package com.fenlevan.scorpionapp.ui.login.login

import android.os.Bundle
import android.view.WindowManager
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.login.email.LoginEmailFragment
import com.fenlevan.scorpionapp.ui.login.login.password.LoginPasswordFragment
import com.fenlevan.scorpionapp.ui.login.login.singlesignon.LoginSingleSignOnFragment
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.ValidatedEditText
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.installer.InstallerApp
import com.melratec.utils.closeKeyboard
import com.melratec.utils.fadeIn
import com.melratec.utils.fadeOut
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView
import kotlinx.android.synthetic.main.login.*
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity(), LoginContract.View {
    /**
     * Built in onCreate with this activity as its view, and it is the only receiver of the
     * fragments' user events.
     */
    private lateinit var presenter: LoginContract.Presenter
    private lateinit var loading: LoadingView
    private lateinit var emailFragment : LoginEmailFragment
    private lateinit var singleSignOnFragment : LoginSingleSignOnFragment
    private lateinit var passwordFragment : LoginPasswordFragment
    /**
     * Read once when the activity is constructed and used only by openInstaller, which takes its
     * token and base URL from it.
     */
    private val settings: SettingsManager = Injector.instance.settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)

        presenter = LoginPresenter(this)
        loading = LoadingView(this)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // getIdentifier returns 0 when no drawable has that name, and then the layout's own
        // background stays in place.
        val imageResource = resources.getIdentifier(BuildConfig.LOGIN_BACKGROUND_IMAGE, "drawable", packageName)
        if(imageResource != 0){
            backgroundImage.setImageDrawable(getDrawable(imageResource))
        }

        version.text = App.versionString
    }

    /**
     * Back from the site list or password step returns to the email step, and only on the email
     * step does it run the default back handling.
     */
    override fun onBackPressed() {
        if(emailFragment.isVisible)
            super.onBackPressed()
        else
            showEmail()
    }


    /**
     * showEmail runs before the listeners are attached, so the screen starts on the email step
     * whatever the fragments showed before.
     */
    override fun initFragments() {
        emailFragment = supportFragmentManager.findFragmentById(R.id.emailFragment) as LoginEmailFragment
        singleSignOnFragment = supportFragmentManager.findFragmentById(R.id.singleSignOnFragment) as LoginSingleSignOnFragment
        passwordFragment = supportFragmentManager.findFragmentById(R.id.passwordFragment) as LoginPasswordFragment

        showEmail()
        emailFragment.setOnCheckAccountListener{presenter.checkEmail(it)}
        singleSignOnFragment.setOnSitePressedListener{presenter.selectedSite(it)}
        passwordFragment.setOnLogin{presenter.login(it)}
        passwordFragment.setOnBackPressed{showEmail()}
    }

    override fun openInstaller() {
        // Passes the installer the app version string, the stored token and the base URL from
        // settings.
        InstallerApp.present(this, settings, App.versionString,settings.getToken(), settings.baseUrl)
    }

    override fun showPasswordError(error: String) {
        // The inline error is set only while the password fragment is attached, but the error
        // toast is shown in both cases.
        if(passwordFragment.isAdded)
            passwordFragment.showError(error)
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.login_error_password))
    }

    override fun showProgress(show: Boolean) {
        if(show)
            loading.show()
        else
            loading.hide()
    }

    override fun hideKeyboard() {
        // closeKeyboard runs only when some view holds focus.
        if(currentFocus!=null)
            closeKeyboard()
    }

    override fun setEmailText(text: String) {
        emailFragment.setEmail(text)
    }

    override fun setPasswordText(text: String) {
        passwordFragment.setPassword(text)
    }

    override fun showUnableToLogin() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.unable_to_login))

    }

    override fun showEmail(){
        emailFragment.fadeIn()
        singleSignOnFragment.fadeOut()
        passwordFragment.fadeOut()
    }

    override fun showSites(sites: List<Site>){
        singleSignOnFragment.fadeIn()
        emailFragment.fadeOut()
        passwordFragment.fadeOut()

        // The fades above have already run, so if the site fragment has no view, the site list
        // step stays visible, unfilled, with a generic error toast.
        if(singleSignOnFragment.view == null){
            showGenericError()
            return
        }
        singleSignOnFragment.showSites(sites)
        if(currentFocus!=null)
            closeKeyboard()
    }

    override fun showPassword(site: Site) {
        passwordFragment.fadeIn()
        // Moves focus from the email field to the password field, and the !! makes this throw if
        // either fragment has no view.
        emailFragment.view!!.findViewById<ValidatedEditText>(R.id.email).clearFocus()
        passwordFragment.view!!.findViewById<ValidatedEditText>(R.id.password).requestFocus()

        emailFragment.fadeOut()
        singleSignOnFragment.fadeOut()

        passwordFragment.setSite(site)
    }

    /**
     * showLong is used here and in showErrorRetrievingSites, while the other errors use the
     * shorter show.
     */
    override fun showNoSitesFoundError() {
        DropdownToast.showLong(DropdownToast.ERROR, getString(R.string.login_error_no_sites_found))
    }

    override fun showErrorRetrievingSites() {
        DropdownToast.showLong(DropdownToast.ERROR, getString(R.string.login_error_retrieving_sites))
    }

    override fun showGenericError() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.login_error_generic))
    }

    override fun openHome() {
        startActivity<MenuActivity>()
    }

    override fun openLaunch() {
        startActivity<LaunchActivity>()
    }

    override fun toolbar(): CustomToolbar? = null
}
