/*
 * Runs a listener again and again on an Android Handler, bound to the Looper of the thread that
 * first calls start. start creates the handler and runnable and posts it at once. After each run
 * the runnable queues itself again after pollInterval ms. pause removes queued runs and keeps both
 * objects for resume. stop drops them, so resume does nothing until start is called again.
 */
package com.fenlevan.scorpionapp.ui.domain.polling

import android.os.Handler

import com.fenlevan.scorpionapp.data.common.APIError

class PollManager (private val pollClass: Class<*>, private val pollInterval: Long) {
    private var timerHandler: Handler? = null
    private var timerRunnable: Runnable? = null

    /**
     * start the poller
     */
    fun start(listener: ((success: Boolean, error: APIError?) -> Unit)? = null): PollManager {
        startPolling(listener)
        return this
    }

    fun pause() {
        timerHandler?.removeCallbacks(timerRunnable)
    }

    fun resume() {
        timerHandler?.post(timerRunnable)
    }

    fun stop() {
        timerRunnable?.let { runnable ->
            timerHandler?.removeCallbacks(runnable)
        }
        timerHandler = null
        timerRunnable = null
    }

    private fun startPolling(listener: ((Boolean, APIError?) -> Unit)?) {
        if(timerHandler == null) timerHandler = Handler()
        // The runnable is built only once, so a later start keeps the first listener.
        if(timerRunnable == null) timerRunnable = object : Runnable {
            override fun run() {
                listener?.invoke(true, null)
                // Posting itself again is what keeps polling going until callbacks are removed.
                timerHandler?.postDelayed(this, pollInterval)
            }
        }

        timerHandler!!.post(timerRunnable)
    }
}
