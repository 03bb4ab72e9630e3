// Plain stand-in for the Firebase Analytics Kotlin extensions.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Lacks the real builder's Double and Bundle overloads.
 */
class ParametersBuilder {
    val bundle = Bundle()
    fun param(key: String, value: String?) = bundle.putString(key, value)
    fun param(key: String, value: Long) = bundle.putLong(key, value)
}

fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) =
    logEvent(name, ParametersBuilder().apply(block).bundle)
