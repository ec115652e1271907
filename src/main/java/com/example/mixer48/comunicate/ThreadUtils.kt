package com.example.mixer48.comunicate

import java.util.concurrent.Executors

object ThreadUtils {
    private val queue = Executors.newSingleThreadExecutor()

    /** Runs the task on one background thread, after the tasks queued before it. */
    fun asynQueue(runnable: Runnable) {
        queue.execute(runnable)
    }
}
