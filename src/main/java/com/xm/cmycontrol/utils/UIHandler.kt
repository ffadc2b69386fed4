/*
 * Runs blocks on the main thread through one Handler bound to the main looper, either now or after
 * a delay in milliseconds.
 */
package com.xm.cmycontrol.utils

import android.os.Handler
import android.os.Looper

object UIHandler {

    private val handler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    fun postDelay(block: () -> Unit, delay: Long) {
        handler.postDelayed(block, delay)
    }
}
