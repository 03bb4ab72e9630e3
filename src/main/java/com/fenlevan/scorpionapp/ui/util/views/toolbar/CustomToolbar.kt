/*
 * Builds a horizontal row from an optional left button, a title that takes the remaining width and
 * an optional right button. It then sets that row as the action bar's custom view in place of the
 * bar's own title. install does nothing when the activity has no support action bar. destroy
 * passes onDestroy on to both buttons.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.ToolbarButton

/** Shows the title and the optional buttons in the activity's action bar. */
class CustomToolbar(
    val context: AppCompatActivity,
    val title: String,
    val leftButton: ToolbarButton? = null,
    val rightButton: ToolbarButton? = null
) {
    private fun button(button: ToolbarButton, height: Int) = ImageButton(context).apply {
        tag = button.getTag()
        setImageDrawable(button.getDrawable())
        background = null
        val size = button.getSize(height)
        // A width or height of 0 or below from getSize falls back to the bar height.
        // BackToolbarButton returns 0 by 0, so it becomes a square of height by height.
        layoutParams = LinearLayout.LayoutParams(if (size.width > 0) size.width else height, if (size.height > 0) size.height else height)
        setOnClickListener { button.onToolBarButtonClicked() }
    }

    fun install() {
        val actionBar = context.supportActionBar ?: return
        // Before layout the bar's height can be 0; then 56 dp is used, for example 168 px at
        // density 3.
        val height = actionBar.height.takeIf { it > 0 } ?: (56 * context.resources.displayMetrics.density).toInt()
        // Views made in the action bar's themed context, so the title reads on the bar's colour.
        val titleView = TextView(actionBar.themedContext).apply {
            text = title
            gravity = Gravity.CENTER_VERTICAL
            setTextAppearance(androidx.appcompat.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title)
        }
        val layout = LinearLayout(context).apply {
            leftButton?.let { addView(button(it, height)) }
            // Width 0 with weight 1 lets the title fill whatever the buttons leave.
            addView(titleView, LinearLayout.LayoutParams(0, MATCH_PARENT, 1f))
            rightButton?.let { addView(button(it, height)) }
        }
        // The built-in title is hidden so it does not show next to the custom one.
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayShowCustomEnabled(true)
        actionBar.setCustomView(layout, ActionBar.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    fun destroy() {
        leftButton?.onDestroy()
        rightButton?.onDestroy()
    }
}
