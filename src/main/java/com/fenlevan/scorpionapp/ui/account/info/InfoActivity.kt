package com.fenlevan.scorpionapp.ui.account.info

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.TitleActivity

/** The "type" extra picks the page: terms, crash_faq or crash_tos. */
class InfoActivity : TitleActivity() {
    override val titleRes get() = when (intent.getStringExtra("type")) {
        "crash_faq" -> R.string.account_crash_faq
        "crash_tos" -> R.string.account_crash_tos
        else -> R.string.account_terms
    }
}
