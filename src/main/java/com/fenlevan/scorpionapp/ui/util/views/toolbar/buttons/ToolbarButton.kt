package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.graphics.drawable.Drawable
import android.util.Size

/** A button of CustomToolbar; a 0 in getSize means the toolbar's default size. */
abstract class ToolbarButton {
    abstract fun onToolBarButtonClicked()
    abstract fun getDrawable(): Drawable?
    abstract fun getSize(toolbarHeight: Int): Size
    abstract fun getTag(): String
    abstract fun onDestroy()
}
