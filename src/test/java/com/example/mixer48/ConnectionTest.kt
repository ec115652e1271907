/*
 * Covers the connection life cycle as the user sees it. This includes the LAN search in the
 * connect dialog, a WiFi hotspot connection to a set address, refused and silent servers, link
 * loss, disconnecting by button, and the heartbeat that refreshes the level meters. Most tests
 * talk over loopback, either to a device started by AppDriver.startDevice or to a plain
 * ServerSocket. The hotspot address comes from the mixer.device.host and mixer.device.port system
 * properties, which hotspotDialog sets and clearHotspotSetting removes.
 */
package com.example.mixer48

import android.os.Looper
import android.widget.TextView
import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.activity.MainActivity
import com.example.mixer48.adapter.ConnectAdapter
import com.example.mixer48.adapter.InMainAdapter
import com.example.mixer48.adapter.InOutBaseAdapter
import com.example.mixer48.comunicate.dapbean.DAPSysDevice
import com.example.mixer48.dialog.ConnectDialog
import com.example.mixer48.fragment.MainFragment
import com.example.mixer48.managers.DXManagerData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration

/** Find and connect, failure and loss, disconnect, heartbeat and level meters. */
class ConnectionTest : AppTest() {

    /**
     * Runs after every test, including failed ones, because system properties outlive a single
     * test.
     */
    @After
    fun clearHotspotSetting() {
        System.clearProperty("mixer.device.host")
        System.clearProperty("mixer.device.port")
    }

    @Test
    fun lanSearchFindsTheDeviceAndConnectingShowsItsData() {
        connect()
        // Characters 5 and 6 of a log line are the type after "type=", so the device first saw
        // 0xA2 and then 0xA6.
        assertEquals(listOf("A2", "A6"), device!!.log().take(2).map { it.substring(5, 7) })
        assertEquals(activity.getString(R.string.connection_status_str), activity.mConnectBt.text)
        assertEquals(activity.getString(R.string.program_name_str) + "Scene 1", text(R.id.model_name))
        assertEquals("DX4008 V1.0", text(R.id.device_type_str))
        // 13 tabs: one home tab plus 4 input and 8 output channel tabs.
        assertEquals(1 + 4 + 8, activity.mTabLay.tabCount)
    }

    @Test
    fun pullingTheListSearchesAgain() {
        device = AppDriver.startDevice()
        start()
        activity.mConnectBt.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ConnectDialog
        AppDriver.waitFor { dialog.mRecyclerView.adapter!!.itemCount > 0 }
        val discovery = activity.mUDPDiscovery
        // Kept so the test can check that a refresh closes the old socket instead of reusing it.
        val firstSocket = discovery.mMulticastSocket
        dialog.mPullRefresh.setToRefreshDirectly()
        // A refresh empties the list at once, before any new reply.
        assertEquals(0, dialog.mRecyclerView.adapter!!.itemCount)
        AppDriver.waitFor { dialog.mRecyclerView.adapter!!.itemCount > 0 }
        assertEquals("127.0.0.1", (dialog.mRecyclerView.adapter as ConnectAdapter).currentSelDeviceBean!!.mIp)
        assertTrue(firstSocket.isClosed)

        // Closing the dialog ends the search although no further reply comes.
        dialog.dismiss()
        // Allows up to 3000 ms for the multicast lock to be released and the socket closed.
        AppDriver.waitFor(3000) { !discovery.mMulticastLock.isHeld && discovery.mMulticastSocket.isClosed }
    }

    @Test
    fun dapProductRebuildsTheTabsForItsChannels() {
        connect(0x44)
        assertTrue(DXManagerData.INSTANCE.mSysDevice is DAPSysDevice)
        assertEquals(1 + 4 + 8 + 4, activity.mTabLay.tabCount)
    }

    @Test
    fun dfModelsAreLeftOutOfTheSearch() {
        device = AppDriver.startDevice(model = "DF2008")
        start()
        activity.mConnectBt.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ConnectDialog
        AppDriver.settle(1500)
        // 1500 ms gives the DF2008 device time to answer, so an empty list means its reply was
        // dropped.
        assertEquals(0, dialog.mRecyclerView.adapter!!.itemCount)
    }

    @Test
    fun wifiModeOffersTheHotspotAddress() {
        device = AppDriver.startDevice()
        val dialog = hotspotDialog(5000)
        val way = (dialog.mRecyclerView.adapter as ConnectAdapter).currentSelDeviceBean!!
        // The hotspot entry carries the host and port that hotspotDialog set as system properties.
        assertEquals("127.0.0.1" to 5000, way.mIp to way.mPort)
        dialog.mConnectBt.performClick()
        AppDriver.waitFor { activity.mConnectBt.isSelected }
    }

    @Test
    fun refusedConnectShowsTheFailure() {
        // Nothing listens on port 5000 here, so the connection is refused.
        hotspotDialog(5000).mConnectBt.performClick()
        AppDriver.waitFor { ShadowToast.showedToast("连接失败") }
        assertFalse(activity.mConnectBt.isSelected)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aDeviceThatNeverAnswersFailsAfterThreeSeconds() {
        // A server that accepts and never replies; use closes it when the block ends.
        ServerSocket(5001).use { silent ->
            hotspotDialog(5001).mConnectBt.performClick()
            silent.accept().use {
                // A queued CHECK_IN_OUT_DATA shows that the socket connected and the app is
                // waiting for data, and no failure has been shown yet.
                AppDriver.waitFor { activity.mHandler.hasMessages(MainActivity.CHECK_IN_OUT_DATA) }
                assertFalse(ShadowToast.showedToast("连接失败"))
                // Advancing the main looper by 3 s runs the pending check with no reply, which
                // shows the failure and drops the connection.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                assertTrue(ShadowToast.showedToast("连接失败"))
                assertFalse(MinaClientThread.instance.isConnect())
            }
        }
    }

    @Test
    fun theDeviceClosingTheLinkResetsTheUi() {
        connect()
        device!!.close()
        // A close from the device side must end in the disconnect toast, followed by the reset
        // button text and an empty device type.
        AppDriver.waitFor { toast() == activity.getString(R.string.disconnect_str) }
        assertEquals(activity.getString(R.string.connection_status_nor_str), activity.mConnectBt.text)
        assertEquals("", text(R.id.device_type_str))
    }

    @Test
    fun theConnectButtonDisconnects() {
        connect()
        AppDriver.settle(700)
        activity.mConnectBt.performClick()
        assertFalse(MinaClientThread.instance.isConnect())
        assertFalse(activity.mConnectBt.isSelected)
        assertEquals(activity.getString(R.string.connection_status_nor_str), activity.mConnectBt.text)
    }

    @Test
    fun heartbeatEveryTwoSecondsRedrawsTheLevelMeters() {
        connect()
        // Three 0xA9 frames at one every two seconds need about six seconds, hence the 6000 ms
        // limit.
        AppDriver.waitFor(6000) { frames(0xA9).size >= 3 }
        AppDriver.settle(100)
        val fragment = activity.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment
        val adapter = fragment.mInRecycler.adapter as InMainAdapter
        (0 until 4).forEach {
            // Each of the four input strips must show the image the adapter chooses for that
            // input's lamp level.
            val holder = fragment.mInRecycler.findViewHolderForAdapterPosition(it) as InOutBaseAdapter.MyViewHolder
            val level = DXManagerData.INSTANCE.mInLampList[it].toInt()
            assertEquals(adapter.getSelImage(level), shadowOf(holder.mImage.drawable).createdFromResId)
        }
        // Needs at least one input level above 69, so the image check is not only made at rest.
        assertTrue(DXManagerData.INSTANCE.mInLampList.any { it > 69 })
    }

    /** The connect dialog in WiFi mode, its hotspot address pointed at this machine. */
    private fun hotspotDialog(port: Int): ConnectDialog {
        System.setProperty("mixer.device.host", "127.0.0.1")
        System.setProperty("mixer.device.port", port.toString())
        start()
        activity.mConnectBt.performClick()
        // The WiFi button switches the dialog to hotspot mode before it is returned.
        return (ShadowDialog.getLatestDialog() as ConnectDialog).also { it.mWifiConnect.performClick() }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
}
