// Stand-in for MaterialCalendarView (not served): only the title bar, whose arrows change the month shown.
package com.prolificinteractive.materialcalendarview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.melratec.utils.toPx
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Offers no date selection and no date or month change listeners, which the real calendar view
 * has.
 */
class MaterialCalendarView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val month = Calendar.getInstance()
    private val title = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        orientation = VERTICAL
        val bar = LinearLayout(context)
        bar.addView(arrow(android.R.drawable.ic_media_previous, -1), LayoutParams(48.toPx(), MATCH_PARENT, 1f))
        bar.addView(title, LayoutParams(0, MATCH_PARENT, 5f))
        bar.addView(arrow(android.R.drawable.ic_media_next, 1), LayoutParams(48.toPx(), MATCH_PARENT, 1f))
        addView(bar, LayoutParams(MATCH_PARENT, 48.toPx()))
        showMonth()
    }

    private fun arrow(icon: Int, step: Int) = ImageButton(context).apply {
        setImageResource(icon)
        setOnClickListener { month.add(Calendar.MONTH, step); showMonth() }
    }

    private fun showMonth() {
        title.text = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.time)
    }
}
