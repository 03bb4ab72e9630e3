/*
 * Counts started activities to tell when the whole app leaves and returns to the foreground,
 * keeping App.instance.isOnBackground in step. On a return after a background spell, it calls
 * refreshToken when a token is saved.
 */
package com.fenlevan.scorpionapp.ui.domain.token

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector

/**
 * Watches the activities: keeps App.isOnBackground, and refreshes the token when the app comes
 * back to the foreground with a user logged in.
 */
class TokenLifecycleHandler : Application.ActivityLifecycleCallbacks {
    /**
     * A count rather than a flag, because Android starts the next screen before stopping the
     * previous one; 0 means no screen is visible.
     */
    private var started = 0
    /**
     * Stays false until all screens first stop, so the first launch does not refresh.
     */
    private var wasInBackground = false

    override fun onActivityStarted(activity: Activity) {
        // Only the 0→1 step counts; opening a second screen goes 1→2 and does nothing.
        if (started++ == 0) {
            App.instance.isOnBackground = false
            if (wasInBackground && Injector.instance.settings.getToken() != null) refreshToken()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--started == 0) {
            App.instance.isOnBackground = true
            wasInBackground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
