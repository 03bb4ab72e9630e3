package com.fenlevan.scorpionapp.ui

import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton

/** A screen that shows its title and a back button in the toolbar. */
abstract class TitleActivity : BaseActivity() {
    abstract val titleRes: Int

    override fun toolbar(): CustomToolbar? = CustomToolbar(this, getString(titleRes), BackToolbarButton(this))
}
