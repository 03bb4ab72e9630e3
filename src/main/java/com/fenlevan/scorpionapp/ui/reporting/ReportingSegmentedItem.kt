/*
 * Shows an optional title above a row of up to three equal-width checkboxes that act as a
 * single-choice selector. The title, the checkbox labels and a type value come from XML attributes
 * when the view is inflated, and init creates one Checkbox for each label that is set. Each
 * checkbox's listener keeps exactly one box checked and reports the chosen index through the
 * listener registered with setOnValueChangedListener. setSelected and setEnabled let callers drive
 * the same state from code.
 */
package com.fenlevan.scorpionapp.ui.reporting

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.melratec.utils.pxTodp
import com.melratec.utils.setVisible
import kotlinx.android.synthetic.main.view_reporting_segmented_item.view.*

class ReportingSegmentedItem : RelativeLayout, Attributeable {

    private var onValueChangedListener: ((Int) -> Unit)? = null
    private var type: Int = 0
    private var checkboxTitles: List<String> = listOf()
    // Kept in the same order as the children added to container, so a position here is the index
    // reported to listeners and accepted by setSelected.
    private val checkboxes = mutableListOf<Checkbox>()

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
        inflate(context, R.layout.view_reporting_segmented_item, this)
        if (attrs != null) {
            title.text = getString(context, attrs, R.styleable.ReportingSegmentedItem, 4)
            if (title.text.isNullOrEmpty()) title.setVisible(false)
            // Attribute indexes 0 to 2 hold the three labels, and listOfNotNull drops unset ones,
            // so setting two labels gives two checkboxes.
            checkboxTitles = listOfNotNull(getString(context, attrs, R.styleable.ReportingSegmentedItem, 0),
                getString(context, attrs, R.styleable.ReportingSegmentedItem, 1),
                getString(context, attrs, R.styleable.ReportingSegmentedItem, 2))
            // Read before the loop below because addCheckbox passes type to every Checkbox it
            // creates.
            type = getInt(context, attrs, R.styleable.ReportingSegmentedItem, 3)
        }
        // Without attrs the list is empty and no checkbox is created.
        checkboxTitles.forEach {
            addCheckbox(it)
        }
    }

    private fun addCheckbox(title: String) {
        val checkbox = Checkbox(context, type)
        checkbox.title = title
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        // Zero width with weight 1 splits the row evenly among the checkboxes.
        params.weight = 1f
        params.marginStart = context.pxTodp(10)
        params.marginEnd = context.pxTodp(10)
        checkbox.layoutParams = params
        container.addView(checkbox)
        // Keeps exactly one checkbox selected: a tap on the selected one re-checks it
        checkbox.setCheckboxListener { _, item ->
            if(isEnabled) {
                if(item.isChecked) {
                    checkboxes.forEach {
                        it.isChecked = it == item
                    }
                    // Only taps reach this call, which reports a zero-based index.
                    onValueChangedListener?.invoke(checkboxes.indexOf(item))
                } else item.isChecked = true
            }
        }
        checkboxes.add(checkbox)
        // Selects each new box as it is added, so after init the last label, for example the third
        // of three, starts selected.
        setSelected(checkboxes.size - 1)
    }

    fun getSelected(): String? {
        return checkboxes.firstOrNull {
            it.isChecked
        }?.title
    }

    fun getSelectedIndex(): Int? {
        val selected = checkboxes.firstOrNull {
            it.isChecked
        }
        selected?.let {
            return checkboxes.indexOf(it)
        }
        // Reached when no box is checked, including when no checkboxes exist.
        return null
    }

    fun setSelected(index: Int) {
        checkboxes.forEach {
            it.isChecked = false
        }
        // Throws IndexOutOfBoundsException for an index outside 0 until the checkbox count.
        checkboxes[index].isChecked = true
    }

    fun setOnValueChangedListener(listener: (Int) -> Unit) {
        onValueChangedListener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Passes the state to every child checkbox, while the tap handler separately checks this
        // view's own isEnabled.
        checkboxes.forEach {
            it.isEnabled = enabled
        }
    }
}
