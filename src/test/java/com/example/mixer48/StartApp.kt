package com.example.mixer48

import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.dialog.ConnectDialog
import com.example.mixer48.dialog.PrivacyAlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (see README): the device stand-in on loopback, then the app as a phone starts
 * it. It accepts the privacy terms, connects through the LAN search and writes screenshots of the
 * main screen before and after.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val device = AppDriver.startDevice()
        AppDriver.useLoopbackWifi()
        val activity = AppDriver.launch().get()
        (ShadowDialog.getLatestDialog() as? PrivacyAlertDialog)?.mOk?.performClick()
        AppDriver.waitFor { true }
        println("Main screen: " + AppDriver.screenshot(activity, File("target/screenshots/main.png")).absolutePath)

        activity.mConnectBt.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ConnectDialog
        AppDriver.waitFor { dialog.mRecyclerView.adapter!!.itemCount > 0 }
        dialog.mConnectBt.performClick()
        AppDriver.waitFor { MinaClientThread.instance.isConnect() && activity.mConnectBt.isSelected }
        AppDriver.waitFor(1000) { false.also { Thread.sleep(50) } || true }
        println("Connected: " + AppDriver.screenshot(activity, File("target/screenshots/connected.png")).absolutePath)
        device.log().forEach { println("device received: $it") }
        device.close()
    }
}
