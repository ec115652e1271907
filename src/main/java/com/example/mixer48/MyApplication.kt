/*
 * Registers itself with ApplicationProxy so that get() can return it from anywhere, sets up QMUI
 * swipe-back tracking, then initialises the shared message data, the file manager and the filter
 * EQ defaults at startup.
 */
package com.example.mixer48

import androidx.multidex.MultiDexApplication
import com.byteamaze.kotlinkit.proxy.ApplicationProxy
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.managers.FileManager
import com.example.mixer48.oscilloscope.DefData
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager
import timber.log.Timber

class MyApplication: MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        ApplicationProxy.init(this)
        QMUISwipeBackActivityManager.init(this)
        Timber.d("测试timber")

        DXManagerData.INSTANCE.MSG_OBJ.initData();
        FileManager.instance.initData()
        DefData.initAllFilterEq();
    }

    companion object {
        /**
         * Casts whatever ApplicationProxy holds, which is this instance once onCreate has called
         * init.
         */
        fun get(): MyApplication {
            return ApplicationProxy.app as MyApplication
        }
    }
}
