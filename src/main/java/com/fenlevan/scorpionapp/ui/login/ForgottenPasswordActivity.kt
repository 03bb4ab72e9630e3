/*
 * Shows the forgotten-password web page inside this screen: onCreate inflates the layout, sets up
 * its WebView with JavaScript enabled and loads the URL fixed at build time, and no toolbar is
 * supplied.
 */
package com.fenlevan.scorpionapp.ui.login

import android.os.Bundle
import android.webkit.WebViewClient
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import kotlinx.android.synthetic.main.login_forgotten_password.*

class ForgottenPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_forgotten_password)

        // A plain WebViewClient keeps links the page follows inside this WebView instead of
        // handing them to an outside browser.
        webview.webViewClient = WebViewClient()
        webview.settings.javaScriptEnabled = true

        // this will load the url of the website
        webview.loadUrl(BuildConfig.URL_FORGOTTEN_PASSWORD)
    }

    override fun toolbar(): CustomToolbar? = null
}
