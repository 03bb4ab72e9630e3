/*
 * Hosts the home screen: a navigation drawer listing vehicles, account and settings. Each entry is
 * a BaseDrawerFragment kept in the content area and switched by hide and show rather than
 * replaced. Showing an entry hides the others, replaces the toolbar with that entry's and calls
 * its onShow. After recreation, the fragments the manager restored are reused, and the one left
 * visible is shown again.
 */
package com.fenlevan.scorpionapp.ui.menu

import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import androidx.appcompat.app.ActionBarDrawerToggle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.account.account.AccountFragment
import com.fenlevan.scorpionapp.ui.settings.SettingsFragment
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.vehicles.VehiclesFragment
import kotlinx.android.synthetic.main.menu.*

/** Home: a drawer whose entries show their screens in the content area. */
class MenuActivity : BaseActivity() {
    // Indexed by drawer row position.
    private lateinit var entries: List<BaseDrawerFragment>
    private lateinit var toggle: ActionBarDrawerToggle
    // The shown entry's toolbar, destroyed when another entry is shown.
    private var shownToolbar: CustomToolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu)
        val titles = listOf(R.string.menu_vehicles, R.string.account_title, R.string.menu_settings).map { getString(it) }
        // A recreated home keeps the entries it restored.
        entries = supportFragmentManager.fragments.filterIsInstance<BaseDrawerFragment>()
        if (entries.isEmpty()) {
            entries = listOf(VehiclesFragment(), AccountFragment(), SettingsFragment())
            // Each fragment receives its drawer title through the "title" argument.
            entries.forEachIndexed { i, fragment -> fragment.arguments = Bundle().apply { putString("title", titles[i]) } }
            // All entries are added hidden in one transaction; commitNow attaches them before
            // onCreate goes on.
            supportFragmentManager.beginTransaction().apply { entries.forEach { add(R.id.content, it).hide(it) } }.commitNow()
        }

        toggle = ActionBarDrawerToggle(this, drawer, R.string.menu_open, R.string.menu_close)
        drawer.addDrawerListener(toggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Makes the action bar's drawer icon match the drawer's current state.
        toggle.syncState()

        drawerList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, titles)
        drawerList.setOnItemClickListener { _, _, i, _ -> show(i) }
        // Posted, so that restored entries have their views when shown.
        window.decorView.post { show(maxOf(0, entries.indexOfFirst { !it.isHidden })) }
    }

    // Called from the drawer and once at start with the first visible entry. indexOfFirst gives -1
    // when none is visible, so maxOf turns that into 0.
    private fun show(index: Int) {
        val fragment = entries[index]
        // Hiding every entry and then showing one leaves exactly one visible, which the startup
        // lookup relies on.
        supportFragmentManager.beginTransaction().apply { entries.forEach { hide(it) } }.show(fragment).commitNow()
        // The old toolbar is destroyed before the new one installs, so only one is in place.
        shownToolbar?.destroy()
        shownToolbar = fragment.toolbar().also { it.install() }
        fragment.onShow()
        drawer.closeDrawers()
    }

    // The toggle takes the home button to open or close the drawer; other items go to the
    // superclass.
    override fun onOptionsItemSelected(item: MenuItem) = toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

    // No activity toolbar; each shown entry supplies its own.
    override fun toolbar(): CustomToolbar? = null
}
