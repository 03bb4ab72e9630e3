/*
 * Left-aligns the calendar's title by treating its first child as a LinearLayout holding the left
 * button, the title and the right button at indices 0, 1 and 2. Both buttons lose their weight,
 * and the title wraps its content with a start margin of 10 converted by toPx. The casts throw if
 * the layout differs.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.view.ViewGroup
import android.widget.LinearLayout

import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.melratec.utils.toPx

fun MaterialCalendarView.alignTitleLeft() {
    (getChildAt(0) as LinearLayout).run {
        val leftButton = getChildAt(0)
        val buttonParams = (leftButton.layoutParams as LinearLayout.LayoutParams).apply {
            weight = 0f
        }
        leftButton.layoutParams = buttonParams
        val rightButton = getChildAt(2)
        (rightButton.layoutParams as LinearLayout.LayoutParams).weight = 0f
        // The right button takes the left button's layout params.
        rightButton.layoutParams = buttonParams
        getChildAt(1).run {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                marginStart = 10.toPx()
            }
        }
    }
}
