/*
 * Default methods that read one attribute from a styleable set through the context's theme, with
 * no default style attribute or resource. Each one recycles the TypedArray in a finally block. The
 * Boolean and String readers turn any exception into null. The Int reader lets exceptions
 * propagate and returns 0 when the attribute is unset.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.content.Context
import android.util.AttributeSet

interface Attributeable {

    fun getBoolean(context: Context, attrs: AttributeSet, styleableClass: IntArray, styleableAttr: Int): Boolean? {
        var value: Boolean? = null
        val typedArray = context.theme.obtainStyledAttributes(attrs, styleableClass, 0, 0)
        try {
            // An unset attribute yields false, so null only ever comes from an exception.
            value = typedArray.getBoolean(styleableAttr, false)
        } catch (e: Exception) {
            value = null
        } finally {
            typedArray.recycle()
        }
        return value
    }

    fun getInt(context: Context, attrs: AttributeSet, styleableClass: IntArray, styleableAttr: Int): Int {
        var value: Int

        val typedArray = context.theme.obtainStyledAttributes(attrs, styleableClass, 0, 0)
        try {
            value = typedArray.getInt(styleableAttr, 0)
        } finally {
            typedArray.recycle()
        }
        return value
    }

    fun getString(context: Context, attrs: AttributeSet, styleableClass: IntArray, styleableAttr: Int): String? {
        var value: String? = null
        val typedArray = context.theme.obtainStyledAttributes(attrs, styleableClass, 0, 0)
        try {
            // Returns null when the attribute is unset.
            value = typedArray.getString(styleableAttr)
        } catch (e: Exception) {
            value = null
        } finally {
            typedArray.recycle()
        }
        return value
    }
}
