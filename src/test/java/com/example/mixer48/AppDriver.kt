package com.example.mixer48

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import com.example.mixer48.activity.MainActivity
import devicestub.MixerDevice
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress

/**
 * Drives the app the way a user does under Robolectric: the device stand-in on loopback, the
 * Wi-Fi address at 127.0.0.1, MainActivity started from the manifest's launcher intent.
 */
object AppDriver {

    fun startDevice(product: Byte = 0x48, model: String = if (product == 0x48.toByte()) "DX4008" else "DAP4080"): MixerDevice =
        MixerDevice(5000, product, "127.0.0.1", model, java.io.PrintStream(java.io.OutputStream.nullOutputStream()))
            .also { it.start() }

    /** Lets the app's LAN search reach the stand-in: discovery broadcasts to 127.0.0.255. */
    fun useLoopbackWifi() {
        val app = RuntimeEnvironment.getApplication()
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    fun launch(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<MainActivity>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Runs the main looper until cond holds, letting network threads work meanwhile. */
    fun waitFor(timeoutMs: Long = 8000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for ms of real time. */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun screenshot(activity: Activity, file: File): File {
        val view: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
