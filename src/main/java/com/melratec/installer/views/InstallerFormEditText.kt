/*
 * A vertical pair: a label taken from the layout's hint attribute, with an editable field below
 * it. text reads and writes that field.
 */
package com.melratec.installer.views

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** A field under its label (the layout's android:hint). */
class InstallerFormEditText(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val field = EditText(context)

    var text: String?
        get() = this.field.text.toString()
        set(value) = this.field.setText(value)

    init {
        orientation = VERTICAL
        // Only android:hint is read; with no hint, the label text is empty.
        val label = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint))
        addView(TextView(context).apply { text = label.getText(0) })
        // The TypedArray must be recycled once its value has been read.
        label.recycle()
        addView(field)
    }
}
