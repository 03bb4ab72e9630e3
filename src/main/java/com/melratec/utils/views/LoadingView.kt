/*
 * Lays a centred spinner over an activity's decor view. A LoadingView can be used directly or
 * through the companion. The companion keeps one spinner in the current activity: show replaces
 * the previous spinner, and hide removes it.
 */
package com.melratec.utils.views

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.melratec.utils.Utils
import com.melratec.utils.removeFromParent

/** A spinner laid over the whole activity while something loads. */
class LoadingView(private val activity: Activity) {
    private val spinner = ProgressBar(activity)

    /**
     * A spinner that is attached counts as showing; hide detaches it.
     */
    val isShowing: Boolean get() = spinner.parent != null

    fun show() {
        // Keeps the view from being added twice, since adding a view that already has a parent
        // throws.
        if (isShowing) return
        (activity.window.decorView as ViewGroup).addView(spinner, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun hide() = spinner.removeFromParent()

    companion object {
        private var current: LoadingView? = null

        fun show() {
            // With no live activity, nothing new is shown and the previous spinner, if any, stays.
            val activity = Utils.currentActivity ?: return
            // A spinner left in an earlier activity is removed first.
            current?.hide()
            current = LoadingView(activity).also { it.show() }
        }

        fun hide() {
            current?.hide()
            current = null
        }
    }
}
