/*
 * Shows the subscriptions web page inside the app, reusing the forgotten-password layout for its
 * web view.
 */
package com.fenlevan.scorpionapp.ui.payments

import android.os.Bundle
import android.webkit.WebViewClient
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.TitleActivity
import kotlinx.android.synthetic.main.login_forgotten_password.*

/** The subscriptions page of the web portal. */
class SubscriptionsActivity : TitleActivity() {
    override val titleRes = R.string.subscriptions_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_forgotten_password)
        // A plain WebViewClient keeps links loading in this view instead of an outside browser.
        webview.webViewClient = WebViewClient()
        webview.settings.javaScriptEnabled = true
        webview.loadUrl(BuildConfig.URL_SUBSCRIPTION)
    }
}
