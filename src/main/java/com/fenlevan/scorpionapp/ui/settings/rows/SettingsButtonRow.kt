/*
 * Places a button, pinned to the end edge and vertically centred, in the content area of a
 * settings row, and labels it from XML attributes. It relies on the superclass constructor having
 * already inflated the row layout that holds contentView.
 */
package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.melratec.utils.toPx

class SettingsButtonRow : SettingsRow, Attributeable {
    /**
     * Created after the superclass constructor returns and before init runs, so context is already
     * set here.
     */
    val button = View.inflate(context, R.layout.view_square_button, null) as Button


    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Only XML inflation supplies attrs, so a row built in code leaves the button text unset
        // here.
        attrs?.run {
            button.text = getString(context, this, R.styleable.SettingsButtonRow, 0)
        }

        val layout = findViewById<RelativeLayout>(R.id.contentView)

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 35.toPx())
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        button.layoutParams = params

        layout.addView(button)
    }


}
