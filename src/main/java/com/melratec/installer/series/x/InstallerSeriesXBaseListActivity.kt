/*
 * Base for the searchable list screens. A subclass supplies request, which delivers the list, and
 * onItemSelected, which handles a tap. The full list is kept in items and the filtered one in
 * shown. show rebuilds shown and the adapter when the list arrives and on each search edit, so a
 * row position is always an index into shown.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.melratec.installer.BaseActivity
import com.melratec.installer.R

/** A list filled by request, filtered by the search field on getSearchTitle(). */
abstract class InstallerSeriesXBaseListActivity : BaseActivity() {
    /**
     * Everything request delivered; it is replaced whole on each delivery.
     */
    private var items = emptyList<SearchableIdReferenceable>()
    /**
     * The items whose search title matches the search text, in items' order; the adapter rows are
     * built from it.
     */
    private var shown = emptyList<SearchableIdReferenceable>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_series_x_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The position indexes shown, not items, because the rows are the filtered list.
        findViewById<ListView>(R.id.list).setOnItemClickListener { _, _, position, _ -> onItemSelected(shown[position]) }
        findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = show()
        })
        // show runs after items is set, so text typed before the data arrived applies at once. The
        // subclasses deliver an empty list on failure.
        request { items = it; show() }
    }

    private fun show() {
        val query = findViewById<EditText>(R.id.search).text.toString()
        // Case-insensitive substring match; an empty query keeps every item. For example, query
        // "ol" keeps "Golf" and "Polo".
        shown = items.filter { it.getSearchTitle().contains(query, true) }
        // A new adapter is set on every change instead of updating the old one.
        findViewById<ListView>(R.id.list).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, shown.map { it.getSearchTitle() })
    }

    /**
     * Called once from onCreate, after the list and search views are wired. An implementation
     * calls function with the loaded list.
     */
    abstract fun request(function: (List<SearchableIdReferenceable>) -> Unit)

    abstract fun onItemSelected(selected: SearchableIdReferenceable)

    /**
     * The up arrow acts like back; returning true marks it handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
