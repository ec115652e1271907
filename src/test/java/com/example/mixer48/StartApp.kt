package com.example.mixer48

import android.widget.TextView
import com.example.hmdevice8080.comunicate.MinaClientThread
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): the device stand-in on loopback, then the app as a phone starts
 * it; it connects through the LAN search and writes screenshots of the main screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val device = AppDriver.startDevice()
        AppDriver.useLoopbackWifi()
        val controller = AppDriver.launch()
        val activity = controller.get()
        AppDriver.waitFor { true }
        val shot = AppDriver.screenshot(activity, File("target/screenshots/main.png"))
        println("Main screen: ${shot.absolutePath}")
        device.close()
    }
}
