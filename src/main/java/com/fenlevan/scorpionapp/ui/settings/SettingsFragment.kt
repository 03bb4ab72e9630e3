/*
 * Shows the settings menu as a list of labelled entries, each carrying the action to run when it
 * is picked. loadList builds the entries and hands them to the list base class with setItems, and
 * onItemSelected runs the picked entry's action. Most entries open another activity, while the
 * logout entry asks for confirmation before restarting the app. The list is rebuilt both when the
 * view is created and on every onShow, so a change in settings.showGroups appears the next time
 * the screen is shown.
 */
package com.fenlevan.scorpionapp.ui.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.medicalinfo.MedicalInfoActivity
import com.fenlevan.scorpionapp.ui.crashdetection.landing.CrashDetectionActivity
import com.fenlevan.scorpionapp.ui.payments.SubscriptionsActivity
import com.fenlevan.scorpionapp.ui.settings.accountsettings.AccountSettingsActivity
import com.fenlevan.scorpionapp.ui.settings.appsettings.AppSettingsActivity
import com.fenlevan.scorpionapp.ui.settings.groups.GroupsActivity
import com.fenlevan.scorpionapp.ui.settings.sos.SOSActivity
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.ListFragment
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.getText
import org.jetbrains.anko.internals.AnkoInternals

class SettingsFragment : ListFragment<SettingsItem>() {

    /**
     * Fetched once when the fragment is constructed, and only showGroups is read from it here.
     */
    val settings: SettingsManager = Injector.getInstance().settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViewHolder(R.layout.settings_list_item)
        loadList()
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(activity as AppCompatActivity, title)
    }

    override fun onItemSelected(item: SettingsItem) {
        // Runs the lambda supplied when the item was built in loadList.
        item.onPressedListener.invoke()
    }

    override fun onShow() {
        super.onShow()
        // Rebuilds the list instead of reusing it, so the Groups entry follows the current value
        // of showGroups.
        loadList()
    }

    private fun loadList() {
        // The order in this list is the order of the entries on screen.
        val items = listOf(
                SettingsItem(R.string.subscriptions_title.getText()) {
                    // activity is null once the fragment is detached, and then the tap launches
                    // nothing; the empty array means the intent carries no extras.
                    activity?.let { AnkoInternals.internalStartActivity(it, SubscriptionsActivity::class.java, arrayOf()) }
                },
                if (settings.showGroups) SettingsItem(R.string.groups_title.getText()) {
                    activity?.let { AnkoInternals.internalStartActivity(it, GroupsActivity::class.java, arrayOf()) }
                } else null,
                SettingsItem(R.string.account_title.getText()) {
                    activity?.let { AnkoInternals.internalStartActivity(it, AccountSettingsActivity::class.java, arrayOf()) }
                },
                SettingsItem(R.string.account_app_settings.getText()) {
                    activity?.let { AnkoInternals.internalStartActivity(it, AppSettingsActivity::class.java, arrayOf()) }
                },
                SettingsItem(R.string.menu_crash_detection.getText()) {
                    activity?.let { AnkoInternals.internalStartActivity(it, CrashDetectionActivity::class.java, arrayOf()) }
                },
                SettingsItem(R.string.account_crash_detection_settings.getText()) {
                    activity?.let { AnkoInternals.internalStartActivity(it, MedicalInfoActivity::class.java, arrayOf()) }
                },
                SettingsItem(R.string.menu_sos.getText()) {
                    activity?.let { AnkoInternals.internalStartActivity(it, SOSActivity::class.java, arrayOf()) }
                },
                SettingsItem(R.string.menu_logout.getText()) {
                    openLogoutDialog()
                }
        ).filterNotNull()
        setItems(items)
    }

    private fun openLogoutDialog() {
        // Throws if the fragment is no longer attached to an activity.
        val builder = AlertDialog.Builder(activity!!)
        // A null listener lets Cancel simply dismiss the dialog.
        builder.setNegativeButton(android.R.string.cancel, null)
        // Logout happens only when the user confirms, by calling App.restart.
        builder.setPositiveButton(android.R.string.ok, { _, _ ->
            App.restart()
        })
        builder.setTitle(R.string.menu_logout)
        builder.setMessage(R.string.logout_confirmation)
        builder.show()
    }
}
