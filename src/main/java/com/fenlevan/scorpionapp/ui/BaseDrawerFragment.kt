package com.fenlevan.scorpionapp.ui

import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar

/** A screen of the home drawer; its title is given under "title" when the drawer creates it. */
abstract class BaseDrawerFragment : Fragment() {
    abstract fun toolbar(): CustomToolbar

    @get:JvmName("titleText")
    val title: String get() = arguments?.getString("title") ?: ""
    fun getTitle(): String = title

    open fun reloadView() {}

    /** Called each time the drawer shows this screen. */
    open fun onShow() {
        reloadView()
    }
}
