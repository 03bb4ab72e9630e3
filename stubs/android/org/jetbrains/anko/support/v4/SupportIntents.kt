// Stand-in for Anko's support-v4 helpers (no registry serves them): only the members this app calls.
package org.jetbrains.anko.support.v4

import android.content.Intent
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : android.app.Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)

inline fun <reified T : android.app.Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(Intent(requireActivity(), T::class.java).also { AnkoInternals.fillIntentArguments(it, params) }, requestCode)
