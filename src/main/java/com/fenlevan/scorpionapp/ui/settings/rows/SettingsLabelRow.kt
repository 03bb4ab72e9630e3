package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.melratec.utils.toPx

/** Settings row showing a value label at the end of contentView. */
class SettingsLabelRow(context: Context, attrs: AttributeSet? = null) : SettingsRow(context, attrs) {
    val label = TextView(context)

    init {
        addAtEnd(label)
    }
}

/** Adds the view at the end of the row's contentView, clear of the arrow. */
internal fun SettingsRow.addAtEnd(view: View) {
    val params = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    params.addRule(RelativeLayout.ALIGN_PARENT_END)
    params.addRule(RelativeLayout.CENTER_VERTICAL)
    params.marginEnd = 35.toPx()
    findViewById<RelativeLayout>(R.id.contentView).addView(view, params)
}
