package com.example.mixer48

import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.dialog.ConnectDialog
import com.example.mixer48.dialog.PrivacyAlertDialog
import devicestub.MixerDevice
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
        // The stand-in logs every frame it receives to standard output.
        val device = MixerDevice(5000, 0x48, "127.0.0.1", "DX4008", System.out).also { it.start() }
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
        AppDriver.settle(2500)
        println("Connected: " + AppDriver.screenshot(activity, File("target/screenshots/connected.png")).absolutePath)
        activity.mTabLay.getTabAt(5)!!.select()
        AppDriver.settle(500)
        println("OUT1 tab: " + AppDriver.screenshot(activity, File("target/screenshots/out1.png")).absolutePath)
        activity.mTabLay.getTabAt(0)!!.select()
        AppDriver.settle(200)
        device.close()
    }
}
