/*
 * Posts tasks through UIHandler, so they run on the main thread. sec is turned into milliseconds,
 * so 3 gives 3000.
 */
package com.xm.cmycontrol.time

import com.xm.cmycontrol.utils.UIHandler

/**
 * 定时任务：每个任务在 sec 秒后运行一次
 */
object ScheduledManager {

    fun scheduleFullVideo(task: FullScreenThread, sec: Int) {
        schedule(task, sec)
    }

    fun scheduleNative(task: NativeThread, sec: Int) {
        schedule(task, sec)
    }

    private fun schedule(task: Runnable, sec: Int) {
        UIHandler.postDelay({ task.run() }, sec * 1000L)
    }
}
