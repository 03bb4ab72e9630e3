/*
 * Shows the email step of login: a brand or default logo, the app version and an email field. Once
 * the address passes validation, it goes to whatever listener the owner registered. setEmail lets
 * the owner prefill the field, but only after the view exists.
 */
package com.fenlevan.scorpionapp.ui.login.login.email

import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.load
import kotlinx.android.synthetic.main.login_email.view.*

class LoginEmailFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The logo URL from settings is used only when a brand is saved; otherwise the default
        // logo is loaded.
        Injector.getInstance().settings.brand?.let { brand ->
            view.logo.load(Injector.getInstance().settings.logoUrl)
        } ?: run {
            // Fall back to the default single sign-on logo when no brand is set
            val defaultLogoUrl = "https://assets.example/sso_logo.png"
            if (defaultLogoUrl.isNotEmpty()) {
                view.logo.load(defaultLogoUrl)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.email.setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS)
        }

        // Nothing happens when the field fails validation or when no listener has been registered.
        view.checkAccounts.setOnClickListener {

            if (view.email.validate()) {
                onCheckAccount?.invoke(view.email.value())
            }
        }

        view.version.text = App.versionString
    }

    private var onCheckAccount : ((String) -> Unit)? = null

    fun setOnCheckAccountListener(listener : (String) -> Unit) {
        onCheckAccount = listener
    }

    fun setEmail(email: String) {
        // Needs the view to be created, since view!! throws before onCreateView or after it is
        // destroyed.
        view!!.email.text = SpannableStringBuilder(email)
    }
}
