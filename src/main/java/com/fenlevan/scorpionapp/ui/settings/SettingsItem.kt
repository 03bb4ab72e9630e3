package com.fenlevan.scorpionapp.ui.settings

/** An entry of the settings list; its row shows the title. */
class SettingsItem(val title: String, val onPressedListener: () -> Unit) {
    override fun toString() = title
}
