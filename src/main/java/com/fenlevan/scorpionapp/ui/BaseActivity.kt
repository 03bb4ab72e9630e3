package com.fenlevan.scorpionapp.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar

/** An activity whose action bar shows the toolbar it gives, if any. */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun toolbar(): CustomToolbar?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar()?.install()
    }
}
