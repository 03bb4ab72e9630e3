/*
 * Shows the crash detection settings title with a back button.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.TitleActivity

class MedicalInfoActivity : TitleActivity() {
    override val titleRes = R.string.account_crash_detection_settings
}
