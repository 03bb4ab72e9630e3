/*
 * Backs a ListView with an inline BaseAdapter over the items list. setViewHolder must give a row
 * layout before rows are drawn, since rowLayout starts at 0. setItems swaps the list and has the
 * adapter redraw. Subclasses override bind to fill a row and onItemSelected to react to a tap.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment

/** A list of T, each row inflated from the layout given to setViewHolder; a row's R.id.title shows the item. */
abstract class ListFragment<T> : BaseDrawerFragment() {
    private var rowLayout = 0
    private var items: List<T> = emptyList()
    private val adapter = object : BaseAdapter() {
        override fun getCount() = items.size
        override fun getItem(position: Int) = items[position]
        override fun getItemId(position: Int) = position.toLong()
        // Recycled rows are rebound, not inflated again, so bind must set every field it uses.
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            (convertView ?: layoutInflater.inflate(rowLayout, parent, false)).also { bind(it, items[position]) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context).apply {
            adapter = this@ListFragment.adapter
            // position indexes the current items, because the adapter's count is items.size.
            setOnItemClickListener { _, _, position, _ -> onItemSelected(items[position]) }
        }

    fun setViewHolder(rowLayout: Int) {
        this.rowLayout = rowLayout
    }

    /**
     * Replaces the whole list; notifyDataSetChanged makes the ListView ask again for the count and
     * the views.
     */
    fun setItems(items: List<T>) {
        this.items = items
        adapter.notifyDataSetChanged()
    }

    open fun onItemSelected(item: T) {}

    open fun bind(row: View, item: T) {
        row.findViewById<TextView>(R.id.title).text = item.toString()
    }
}
