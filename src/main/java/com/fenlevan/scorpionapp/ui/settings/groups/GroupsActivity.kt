/*
 * Screen given only its title; the rest comes from TitleActivity.
 */
package com.fenlevan.scorpionapp.ui.settings.groups

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.TitleActivity

class GroupsActivity : TitleActivity() {
    override val titleRes = R.string.groups_title
}
