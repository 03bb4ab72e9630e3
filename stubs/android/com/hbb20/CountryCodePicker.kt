// Stand-in for CountryCodePicker (com.hbb20; no registry serves it): only the members this app calls.
package com.hbb20

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import java.util.Locale

/** Picks a country from the platform's locale data. */
class CountryCodePicker(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var selectedCountryNameCode: String = "GB"
        private set
    val selectedCountryName: String get() = Locale("", selectedCountryNameCode).displayCountry
    private var listener: (() -> Unit)? = null

    fun setDefaultCountryUsingNameCode(code: String) {
        selectedCountryNameCode = code.uppercase()
    }

    fun setOnCountryChangeListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun launchCountrySelectionDialog() {
        val codes = Locale.getISOCountries().sortedBy { Locale("", it).displayCountry }
        AlertDialog.Builder(context).setItems(codes.map { Locale("", it).displayCountry }.toTypedArray()) { _, which ->
            selectedCountryNameCode = codes[which]
            listener?.invoke()
        }.show()
    }
}
