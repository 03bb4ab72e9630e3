/*
 * Holds app-wide helpers for code that has no context of its own. Utils.init must run once with
 * the Application before anything here reads Utils.context. After that it tracks the latest
 * created or resumed activity, so resource lookups and toasts go through the foreground screen,
 * falling back to the application when no activity is live. The rest are extensions for views,
 * resources, image loading, the keyboard, fragments, dates and intents, built on that context or
 * on the shared OkHttp client.
 */
package com.melratec.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jetbrains.anko.internals.AnkoInternals
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Keeps the application and the activity in the foreground, for the calls that take no context.
 * Timestamps are Unix seconds throughout.
 */
object Utils {
    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var application: Application
    /**
     * Set on create and resume. It is cleared on destroy only if it is still the activity being
     * destroyed, so destroying a screen behind the current one leaves the current one in place.
     */
    var currentActivity: Activity? = null

    fun init(app: Application) {
        application = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { currentActivity = activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) { currentActivity = activity }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) { if (currentActivity == activity) currentActivity = null }
        })
    }

    /**
     * The activity, when there is one, is preferred so resources resolve with the screen's theme.
     */
    val context: Context get() = currentActivity ?: application
    /**
     * A single client, created on first use and shared by every image load.
     */
    internal val client by lazy { OkHttpClient() }
}

fun View.setVisible(visible: Boolean) {
    // Uses GONE, not INVISIBLE, so a hidden view takes no space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Reads true only for VISIBLE, so INVISIBLE also reads false; setting false gives GONE.
 */
var View.visible: Boolean
    get() = visibility == View.VISIBLE
    /**
     * The JVM name keeps this setter from clashing with the setVisible extension, which has the
     * same JVM signature.
     */
    @JvmName("setVisibleProperty") set(value) = setVisible(value)

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun getText(resId: Int): String = Utils.context.getString(resId)
/**
 * Lets a resource id call .getText(); the JVM name avoids a clash with the top-level getText,
 * which has the same signature.
 */
@JvmName("intGetText")
fun Int.getText(): String = getText(this)
val Int.text: String @JvmName("intText") get() = getText(this)

fun getColor(resId: Int): Int = ContextCompat.getColor(Utils.context, resId)
@JvmName("intGetColor")
fun Int.getColor(): Int = getColor(this)
val Int.color: Int @JvmName("intColor") get() = getColor(this)

/**
 * Throws if the id resolves to no drawable.
 */
fun getDrawable(resId: Int): Drawable = ContextCompat.getDrawable(Utils.context, resId)!!
@JvmName("intGetDrawable")
fun Int.getDrawable(): Drawable = getDrawable(this)

/**
 * mutate gives this drawable its own state, so the tint does not spread to other drawables loaded
 * from the same resource.
 */
fun Drawable.tint(color: Int): Drawable = mutate().apply { setColorFilter(color, PorterDuff.Mode.SRC_IN) }
fun ImageView.tint(color: Int) = setColorFilter(color, PorterDuff.Mode.SRC_IN)

/**
 * Converts dp to pixels with the system density and drops the fraction; for example, 10 at density
 * 2.0 gives 20.
 */
fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
/**
 * Despite its name, this does the same conversion as toPx: dp times this context's density.
 */
fun Context.pxTodp(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

/**
 * Uses the one-argument setTextAppearance, which needs API 23 or later.
 */
fun TextView.setStyle(styleRes: Int) = setTextAppearance(styleRes)

/**
 * Builds a horizontal row holding the views in list order; none of the views may already have a
 * parent.
 */
fun LinearLayout(context: Context, views: List<View>): LinearLayout = LinearLayout(context).apply {
    orientation = LinearLayout.HORIZONTAL
    views.forEach { addView(it) }
}

/** Loads the image at url off the main thread and shows it; a failed load leaves the view as it is. */
fun ImageView.load(url: String?) {
    // A null or empty url does nothing.
    if (url.isNullOrEmpty()) return
    // Each call starts its own thread and request, and nothing can cancel it.
    thread {
        val bitmap = try {
            // use closes the response. A missing body, or bytes that do not decode, give null.
            Utils.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                response.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            }
        } catch (e: Exception) {
            // Every exception is caught here, including one from a malformed url in
            // Request.Builder.
            null
        }
        // Views may only be touched on the main thread, so the bitmap is posted there.
        if (bitmap != null) Handler(Looper.getMainLooper()).post { setImageBitmap(bitmap) }
    }
}

fun Activity.closeKeyboard() {
    // If nothing has focus, there is no keyboard to hide.
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun Fragment.fadeIn() {
    // Acts only when the fragment is hidden; commitNow applies the fade and the show at once, not
    // later.
    if (isHidden) parentFragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, 0).show(this).commitNow()
}

fun Fragment.fadeOut() {
    // Acts only when the fragment is shown, mirroring fadeIn with the fade-out on exit.
    if (!isHidden) parentFragmentManager.beginTransaction().setCustomAnimations(0, android.R.anim.fade_out).hide(this).commitNow()
}

/**
 * Returns the tracked foreground activity, or null when no activity is live.
 */
fun getActivity(): Activity? = Utils.currentActivity

val Context.activity: Activity?
    get() {
        var context: Context? = this
        // Unwraps wrapper layers, such as a themed wrapper around an activity, until an Activity
        // appears. An application context ends the loop and gives null.
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

/**
 * Null when the context is not inside a FragmentActivity.
 */
val Context.supportFragmentManager: FragmentManager?
    get() = (activity as? FragmentActivity)?.supportFragmentManager

fun Context.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

/** Sets the calendar to the date in text; throws when text does not match format. */
fun from(calendar: Calendar, text: String?, format: String): Calendar {
    // Parsing is strict: with isLenient false, an out-of-range field such as month 13 is rejected.
    // A null text throws NullPointerException.
    calendar.time = SimpleDateFormat(format, Locale.getDefault()).apply { isLenient = false }.parse(text!!)!!
    return calendar
}

/**
 * This parse is lenient, unlike from. Unparseable text throws ParseException rather than returning
 * null.
 */
fun String.toDate(format: String): Date? = SimpleDateFormat(format, Locale.getDefault()).parse(this)

/**
 * Converts milliseconds to seconds and truncates; for example, 1500 ms gives 1.
 */
fun Date.getTimestamp(): Long = time / 1000

/**
 * Multiplies the seconds back to milliseconds and formats them in the device's time zone and
 * locale.
 */
fun Long.timestampToFullDate(): String = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(Date(this * 1000))

/** "[12VLA, 12VLI, 6VLA]" gives the three names. */
fun String.splitBuildConfigArray(): List<String> =
    trim().removePrefix("[").removeSuffix("]").split(",").map { it.trim() }.filter { it.isNotEmpty() }

/** A result intent holding params; the context is not needed for that. */
fun AnkoInternals.createIntent(context: Context?, vararg params: Pair<String, Any?>): Intent =
    Intent().also { fillIntentArguments(it, params) }
