package com.fenlevan.scorpionapp.ui.util.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.util.Patterns
import androidx.appcompat.widget.AppCompatEditText
import com.fenlevan.scorpionapp.R

/** A field that refuses an empty value, or for an email field a value that is no address. */
class ValidatedEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    fun value(): String = text?.toString()?.trim() ?: ""

    fun validate(): Boolean {
        val isEmail = inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        error = when {
            value().isEmpty() -> context.getString(R.string.login_error_empty)
            isEmail && !Patterns.EMAIL_ADDRESS.matcher(value()).matches() -> context.getString(R.string.login_error_invalid_email)
            else -> null
        }
        return error == null
    }
}
