package com.fenlevan.scorpionapp.ui

import android.app.Application
import android.content.Intent
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.ui.domain.token.TokenLifecycleHandler
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.melratec.installer.InstallerApp
import com.melratec.utils.Utils
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale

class App : Application() {
    /** True while none of the app's activities is started; TokenLifecycleHandler keeps it. */
    var isOnBackground = true

    val phoneUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.createInstance(this) }

    override fun onCreate() {
        super.onCreate()
        app = this
        Utils.init(this)
        Injector.init(this)
        registerActivityLifecycleCallbacks(TokenLifecycleHandler())
        Analytics.instance.initialize(this)
        InstallerApp.analyticsDelegate = Analytics.instance
    }

    companion object {
        private lateinit var app: App
        @get:JvmName("app")
        val instance: App get() = app
        fun getInstance(): App = app

        val versionString: String get() = "v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"

        /** The device's country, for numbers written without a country code. */
        val countryCode: String get() = Locale.getDefault().country

        fun openLaunch() {
            app.startActivity(Intent(app, LaunchActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }

        /** Logs out: user data and credentials are cleared, then the launch screen opens. */
        fun restart() {
            Injector.instance.settings.resetUserData()
            Injector.instance.credentials.clear()
            openLaunch()
        }
    }
}
