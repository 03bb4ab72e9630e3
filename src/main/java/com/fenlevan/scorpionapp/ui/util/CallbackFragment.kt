package com.fenlevan.scorpionapp.ui.util

import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.supportFragmentManager

import java.io.Serializable

class CallbackFragment(activity: Class<*>? = null, params: Array<Pair<String, Serializable?>> = emptyArray(), onActivityResult: ((resultCode: Int, data: Intent?) -> Unit)? = null) : Fragment() {

    /**
     * Throws on construction with an activity unless the injected context has a fragment manager.
     */
    private val fm: FragmentManager by lazy { Injector.instance.context.supportFragmentManager!! }

    private var onActivityResult: ((resultCode: Int, data: Intent?) -> Unit)? = onActivityResult

    init {
        // The system recreates the fragment without arguments; it then starts nothing, and a result
        // only removes it.
        if (activity != null) {
            val intent = Intent(App.instance.applicationContext, activity)
            // Every extra must be non-null, or this throws.
            params.forEach { intent.putExtra(it.first, it.second!!) }
            fm.beginTransaction().add(this, "FRAGMENT_TAG").commit()
            // Attaches the fragment at once, because startActivityForResult fails on a fragment that
            // is not yet attached.
            fm.executePendingTransactions()
            startActivityForResult(intent, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResult?.invoke(resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment removes itself after delivering one result.
        fm.beginTransaction().remove(this).commit()
    }
}
