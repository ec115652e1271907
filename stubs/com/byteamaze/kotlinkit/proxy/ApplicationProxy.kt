package com.byteamaze.kotlinkit.proxy

import android.app.Application

/** Stand-in for kotlinkit's ApplicationProxy, written from this app's calls: holds the Application. */
object ApplicationProxy {
    lateinit var app: Application
        private set

    fun init(application: Application) {
        app = application
    }
}
