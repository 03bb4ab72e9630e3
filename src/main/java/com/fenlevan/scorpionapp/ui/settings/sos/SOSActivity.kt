/*
 * The SOS screen sets its title and inherits the rest from TitleActivity.
 */
package com.fenlevan.scorpionapp.ui.settings.sos

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.TitleActivity

class SOSActivity : TitleActivity() {
    override val titleRes = R.string.menu_sos
}
