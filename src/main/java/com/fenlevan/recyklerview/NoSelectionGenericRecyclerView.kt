/*
 * Shows items of any type as a vertical list with no selection. setAdapter installs a linear
 * layout manager and an adapter that inflates rowLayout for each row and fills its text views from
 * the texts functions. addItems appends to the shared items list and rebinds every row.
 */
package com.fenlevan.recyklerview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A list without selection: each row is rowLayout with its text views filled, in order, by texts. */
class NoSelectionGenericRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private val items = mutableListOf<Any?>()

    @Suppress("UNCHECKED_CAST")
    fun <T> setAdapter(rowLayout: Int, vararg texts: (T) -> String) {
        layoutManager = LinearLayoutManager(context)
        adapter = object : Adapter<ViewHolder>() {
            override fun getItemCount() = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : ViewHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false)) {}

            // zip pairs views and functions by position and stops at the shorter list; with three
            // text views and two functions, only the first two views are set.
            override fun onBindViewHolder(holder: ViewHolder, position: Int) =
                textViews(holder.itemView).zip(texts).forEach { (view, text) -> view.text = text(items[position] as T) }
        }
    }

    fun addItems(items: List<Any?>) {
        this.items.addAll(items)
        // Before setAdapter the adapter is null, so the items are only stored.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Depth-first, so a group's children come before its later siblings.
     */
    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
