package com.fenlevan.scorpionapp.ui.settings.accountsettings

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.TitleActivity
import com.fenlevan.scorpionapp.ui.account.account.AccountFragment

/** The account screen outside the drawer. */
class AccountSettingsActivity : TitleActivity() {
    override val titleRes = R.string.account_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(titleRes)
        val fragment = AccountFragment().apply { arguments = Bundle().apply { putString("title", title) } }
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        // Shown as the drawer shows it, once its view is made.
        window.decorView.post { fragment.onShow() }
    }
}
