package com.fenlevan.scorpionapp.ui.reporting

import android.content.Context
import android.view.View
import android.widget.CheckBox

/** A tappable box of ReportingSegmentedItem; type 1 draws it as a radio button. */
class Checkbox(context: Context, type: Int) : CheckBox(context) {
    var title: String
        get() = text.toString()
        set(value) { text = value }

    init {
        if (type == 1) setButtonDrawable(android.R.drawable.btn_radio)
    }

    // Called after a tap has toggled the box.
    fun setCheckboxListener(listener: (View, Checkbox) -> Unit) = setOnClickListener { listener(it, this) }
}
