package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.app.Activity
import android.graphics.drawable.Drawable
import android.util.Size
import androidx.core.content.ContextCompat

/** Finishes its activity. */
class BackToolbarButton(private val activity: Activity) : ToolbarButton() {
    override fun onToolBarButtonClicked() = activity.finish()
    override fun getDrawable(): Drawable? = ContextCompat.getDrawable(activity, androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    override fun getSize(toolbarHeight: Int): Size = Size(0, 0)
    override fun getTag(): String = "back"
    override fun onDestroy() {}
}
