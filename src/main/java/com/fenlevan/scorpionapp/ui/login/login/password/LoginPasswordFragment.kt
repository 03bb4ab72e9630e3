/*
 * Shows the password step of login, with a show/hide toggle, a forgotten-password link and a back
 * button. The owner registers the login and back callbacks. A password that passes validation goes
 * to the login callback, whether it is submitted by button or by keyboard. setSite, showError and
 * setPassword all reach into the created view, so they must run only while it exists.
 */
package com.fenlevan.scorpionapp.ui.login.login.password

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.login.ForgottenPasswordActivity
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.load
import com.melratec.utils.tint
import kotlinx.android.synthetic.main.login_password.view.*
import org.jetbrains.anko.startActivity

class LoginPasswordFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.login.setOnClickListener {
            login()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.password.setAutofillHints(View.AUTOFILL_HINT_PASSWORD)
        }

        // Submits on the IME Done action, on any call that carries no key event, or on the Enter
        // key; other actions return false so the default handling still runs.
        view.password.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event == null ||
                    event.keyCode == KeyEvent.KEYCODE_ENTER) {
                login()

                true
            } else {
                false
            }
        }

        // The field starts masked, so the icon starts as the show icon.
        view.showPassword!!.background = getDrawable(R.drawable.show_icon).tint(
            getColor(R.color.fleet_red))

        view.forgotPassword.setOnClickListener {
            activity?.startActivity<ForgottenPasswordActivity>()
        }

        view.back.setOnClickListener {
            onBackPressed?.invoke()
        }

        view.showPassword.setOnClickListener {
            // A plain TYPE_CLASS_TEXT field means the password is visible, so this branch masks it
            // again; any other type, including the starting masked one, switches to plain text.
            if(view.password.inputType == InputType.TYPE_CLASS_TEXT) {
                view.showPassword!!.background = getDrawable(R.drawable.show_icon).tint(getColor(R.color.fleet_red))

                view.password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // After each switch the cursor is put at the end of the current text, or at 0 when
                // the text is null.
                view.password.setSelection(view.password.text?.length ?: 0)
            } else {
                view.showPassword!!.background = getDrawable(R.drawable.hide_icon).tint(getColor(R.color.fleet_red))

                view.password.inputType = InputType.TYPE_CLASS_TEXT
                view.password.setSelection(view.password.text?.length ?: 0)
            }

        }
    }

    private fun login() {
        // Nothing is sent when validation fails or when no login callback is set.
        if (view!!.password.validate()) {
            onLogin?.invoke(view!!.password.value())
        }
    }

    fun setSite(site: Site) {
        // The ?. call skips loading when the layout has no siteImage.
        view!!.siteImage?.load(site.logoUrl)
    }

    private var onLogin : ((String) -> Unit)? = null
    fun setOnLogin(callback : (String) -> Unit) {
        onLogin = callback
    }

    private var onBackPressed : (() -> Unit)? = null
    fun setOnBackPressed(listener : () -> Unit) {
        onBackPressed = listener
    }

    fun showError(error : String) {
        // Moves focus back to the password field.
        view!!.password.requestFocus()
    }

    fun setPassword(password: String) {
        view!!.password.text = SpannableStringBuilder(password)
    }
}
