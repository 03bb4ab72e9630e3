/*
 * A toolbar button that finishes its activity, drawn as the AppCompat back arrow tinted with the
 * top bar icon colour.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.app.Activity
import android.graphics.drawable.Drawable
import android.util.Size
import com.fenlevan.scorpionapp.R
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.tint

/** Finishes its activity. */
class BackToolbarButton(private val activity: Activity) : ToolbarButton() {
    override fun onToolBarButtonClicked() = activity.finish()
    override fun getDrawable(): Drawable? =
        androidx.appcompat.R.drawable.abc_ic_ab_back_material.getDrawable().tint(R.color.theme_topbar_icon.getColor())
    /**
     * 0 by 0 lets CustomToolbar size it to the bar height on both sides.
     */
    override fun getSize(toolbarHeight: Int): Size = Size(0, 0)
    /**
     * CustomToolbar sets this as the ImageButton's tag.
     */
    override fun getTag(): String = "back"
    override fun onDestroy() {}
}
