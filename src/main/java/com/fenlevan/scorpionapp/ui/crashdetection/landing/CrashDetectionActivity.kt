/*
 * Shows the crash detection screen's title with a back button.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.landing

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.TitleActivity

class CrashDetectionActivity : TitleActivity() {
    override val titleRes = R.string.menu_crash_detection
}
