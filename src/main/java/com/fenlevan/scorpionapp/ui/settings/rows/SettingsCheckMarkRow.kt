package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.melratec.utils.visible

/** Settings row with a check mark at the end of contentView, shown by setValue(true). */
class SettingsCheckMarkRow(context: Context, attrs: AttributeSet? = null) : SettingsRow(context, attrs) {
    private val checkMark = ImageView(context).apply {
        setImageResource(android.R.drawable.checkbox_on_background)
        visible = false
    }

    init {
        addAtEnd(checkMark)
    }

    fun setValue(value: Boolean) {
        checkMark.visible = value
    }
}
