package com.byteamaze.kotlinkit.dispatcher

import com.hwangjr.rxbus.RxBus

/**
 * Stand-in for kotlinkit's Dispatcher, written from this app's calls: a tagged event bus that hands
 * on to RxBus, so `@Subscribe(tags = [Tag(..)], thread = EventThread.MAIN_THREAD)` methods of a
 * registered object receive posts from any thread on the main thread.
 */
class Dispatcher private constructor() {

    fun register(subscriber: Any) = RxBus.get().register(subscriber)

    fun unregister(subscriber: Any) = RxBus.get().unregister(subscriber)

    fun post(tag: String, event: Any) = RxBus.get().post(tag, event)

    /** A post without payload carries an empty byte array, the app's "no data" value. */
    fun post(tag: String) = post(tag, ByteArray(0))

    companion object {
        private val dispatcher = Dispatcher()

        fun get(): Dispatcher = dispatcher
    }
}
