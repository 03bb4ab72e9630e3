package com.fenlevan.scorpionapp.ui.account.privacy

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.TitleActivity

/** Opened with "policyType" "privacy", the only policy the app links. */
class PolicyActivity : TitleActivity() {
    override val titleRes = R.string.account_privacy
}
