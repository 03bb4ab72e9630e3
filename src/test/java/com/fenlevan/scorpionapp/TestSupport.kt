package com.fenlevan.scorpionapp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.time.Duration

object TestSupport {
    /** Starts the stand-in server and points the app's sign-on and API hosts at it. */
    fun startServer(): StandInServer = StandInServer.start().also {
        Injector.instance.settings.ssoUrl = it.host
        Injector.instance.settings.APIUrl = it.host
    }

    /** Runs the main looper until cond holds (network answers come on other threads first). */
    fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for half a second, so that answers under way arrive. */
    fun settle() = repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }

    /** Stores a token and the user as a login does. */
    fun loginAs(server: StandInServer, email: String) {
        Injector.instance.settings.setToken(server.issueToken(email))
        Injector.instance.settings.user = User(server.publicUser(server.user(email)!!))
    }

    /** Builds and shows the activity that was started last. */
    @Suppress("UNCHECKED_CAST")
    fun startNext(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: error("no activity started")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** Draws the activity's window (true pixels under @GraphicsMode(NATIVE)), once fades are over, into target/<name>.png. */
    fun screenshot(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
