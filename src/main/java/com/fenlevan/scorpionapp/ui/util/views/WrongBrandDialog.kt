package com.fenlevan.scorpionapp.ui.util.views

import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.melratec.utils.Utils

/** Tells, on the foreground screen, which brand's app the account belongs to. */
object WrongBrandDialog {
    fun show(brand: String): AlertDialog? {
        val activity = Utils.currentActivity ?: return null
        return AlertDialog.Builder(activity)
            .setTitle(R.string.login_error_wrong_brand_title)
            .setMessage(activity.getString(R.string.login_error_wrong_brand, brand))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
