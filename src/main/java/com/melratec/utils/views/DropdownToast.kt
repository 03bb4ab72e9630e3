package com.melratec.utils.views

import android.widget.Toast
import com.melratec.utils.Utils
import com.melratec.utils.getText

/**
 * A message shown over the foreground screen. Kind 2 is an error; the last message shown is kept
 * for whoever needs to read it back.
 */
object DropdownToast {
    const val ERROR = 2
    var lastKind: Int? = null
    var lastText: String? = null

    private fun show(kind: Int, text: String, duration: Int) {
        lastKind = kind
        lastText = text
        Toast.makeText(Utils.context, text, duration).show()
    }

    fun show(kind: Int, text: String) = show(kind, text, Toast.LENGTH_SHORT)
    fun show(kind: Int, textId: Int) = show(kind, getText(textId))
    fun showLong(kind: Int, text: String) = show(kind, text, Toast.LENGTH_LONG)
    fun showGenericError() = show(ERROR, getText(com.fenlevan.scorpionapp.R.string.login_error_generic))
}
