/*
 * Shows a titled screen for crash information with a back button.
 */
package com.fenlevan.scorpionapp.ui.account.crashinfo

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.TitleActivity

class CrashDetectionInfoActivity : TitleActivity() {
    override val titleRes = R.string.account_crash_information
}
