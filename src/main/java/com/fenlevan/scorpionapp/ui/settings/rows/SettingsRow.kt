/*
 * Base settings row that inflates the shared row layout into itself and fills its title, subtitle
 * and arrow from XML attributes read through Attributeable. Subclasses add their own controls to
 * the contentView container of that layout from their own init, which runs after this one.
 */
package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.melratec.utils.color
import com.melratec.utils.tint
import com.melratec.utils.visible
import kotlinx.android.synthetic.main.settings_row.view.*

open class SettingsRow : RelativeLayout, Attributeable {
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
        // Must come first, because title, subtitle and arrow are synthetic lookups into this
        // inflated layout.
        View.inflate(context, R.layout.settings_row, this)

        attrs?.run {
            title.text = getString(context, this, R.styleable.SettingsRow, 2)
            val subtitleText = getString(context, this, R.styleable.SettingsRow, 1)
            subtitle.visible = !subtitleText.isNullOrEmpty()
            subtitle.text = subtitleText

            // Comparing with true treats a null result like false, so the arrow is tinted and
            // shown only when the flag is actually set.
            if (getBoolean(context, this, R.styleable.SettingsRow, 0) == true) {
                arrow.tint(R.color.fleet_red.color)
                arrow.visible = true
            }
        }
    }


}
