package com.example.hmdevice8080.common

import android.view.View
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object Rx {
    /**
     * Runs block on the io scheduler when subscribed; with observeOnMain its emissions arrive on
     * the main thread.
     */
    fun <T> doIO(block: (ObservableEmitter<T>) -> Unit, observeOnMain: Boolean): Observable<T> {
        val observable = Observable.create<T> { block(it) }.subscribeOn(Schedulers.io())
        return if (observeOnMain) observable.observeOn(AndroidSchedulers.mainThread()) else observable
    }

    /**
     * A click listener that ignores taps coming within delayMs of the last one it let through.
     */
    fun <T : View> T.clickWithTrigger(delayMs: Long = 600, block: (T) -> Unit) {
        var lastClick = 0L
        setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClick >= delayMs) {
                lastClick = now
                block(this)
            }
        }
    }
}
