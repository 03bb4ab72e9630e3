package com.melratec.utils.views

import androidx.fragment.app.Fragment
import java.util.Timer
import kotlin.concurrent.timer

/** Calls timerLoop about every second while the fragment is resumed. */
open class TimerFragment : Fragment() {
    var timer: Timer? = null

    override fun onResume() {
        super.onResume()
        timer = timer(period = 1000L) { timerLoop() }
    }

    override fun onPause() {
        super.onPause()
        timer?.cancel()
        timer = null
    }

    open fun timerLoop() {}
}
