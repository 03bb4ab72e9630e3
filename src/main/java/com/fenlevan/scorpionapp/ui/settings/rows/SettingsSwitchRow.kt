/*
 * Extends the settings row with a switch between off and on text labels, plus a spinner, all
 * grouped in one container pinned to the end of contentView. User toggles flow from the switch
 * through a fixed internal listener to an optional Boolean callback set by the caller. setValue
 * changes the state without reaching that callback. showLoading puts the row in a busy state by
 * showing the spinner and disabling the switch.
 */
package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.melratec.utils.LinearLayout
import com.melratec.utils.color
import com.melratec.utils.setStyle
import com.melratec.utils.toPx
import com.melratec.utils.visible

open class SettingsSwitchRow : SettingsRow, Attributeable {
    // Declared before the switch so the switch gets a non-null listener on creation
    private val onSwitchCheckedChangeListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            onCheckedChangeListener?.invoke(isChecked)
        }
    /**
     * Null until setOnCheckedChangeListener is called, so toggles before that are dropped by the
     * safe call.
     */
    private var onCheckedChangeListener: ((Boolean) -> Unit)? = null
    val switch =
        Switch(context).apply {
            // thumbTintList exists only from API 23, so older devices keep the default thumb
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                thumbTintList = ColorStateList.valueOf(R.color.fleet_red.color)
            }
            setOnCheckedChangeListener(onSwitchCheckedChangeListener)
        }
    private val onLabel = TextView(context).apply {
        setStyle(R.style.AppTheme_TextProBoldNormalBlack)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER

    }
    private val offLabel = TextView(context).apply {
        setStyle(R.style.AppTheme_TextProBoldNormalBlack)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
    }

    /**
     * Hidden at the end of init, so it appears only after showLoading.
     */
    private val loading = ProgressBar(context, null, android.R.attr.progressBarStyleLarge)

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
        val layout = findViewById<RelativeLayout>(R.id.contentView)

        // The list order is the order in which the views are handed to the container: spinner, off
        // label, switch, on label.
        val views = listOf(loading, offLabel, switch, onLabel)
        views.forEach {
            val params =
                RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            it.layoutParams = params
        }
        val switchLayout = LinearLayout(context, views)

        val params = RelativeLayout.LayoutParams(WRAP_CONTENT, 45.toPx())
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.marginEnd = 35.toPx()
        switchLayout.layoutParams = params

        layout.addView(switchLayout)

        attrs?.run {
            onLabel.text = getString(context, this, R.styleable.SettingsSwitchRow, 1)
            offLabel.text = getString(context, this, R.styleable.SettingsSwitchRow, 0)
        }

        loading.visible = false
    }

    /**
     * Replaces any previous callback, since only one is held.
     */
    fun setOnCheckedChangeListener(listener: (isChecked: Boolean) -> Unit) {
        onCheckedChangeListener = listener
    }

    fun setValue(value: Boolean) {
        // Detaching the listener around the assignment means setValue(true) on an unchecked switch
        // changes its state without invoking the caller's callback.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = value
        switch.setOnCheckedChangeListener(onSwitchCheckedChangeListener)
    }

    /**
     * showLoading() shows the spinner and locks the switch, and showLoading(false) hides the
     * spinner and re-enables the switch.
     */
    fun showLoading(option: Boolean = true) {
        loading.visible = option
        switch.isEnabled = !option
    }


}
