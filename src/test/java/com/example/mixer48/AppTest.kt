package com.example.mixer48

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.activity.MainActivity
import com.example.mixer48.dialog.ConnectDialog
import com.example.mixer48.dialog.PrivacyAlertDialog
import com.example.mixer48.managers.DXManagerData
import devicestub.MixerDevice
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Base of the tests that run the app as its users do: MainActivity from the launcher intent, the
 * device stand-in on loopback. The app keeps process-wide state in singletons, which a new
 * Robolectric application does not reset, so each test starts from the state of a fresh process.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    var device: MixerDevice? = null

    @Before
    fun freshProcessState() {
        Constants.PRODUCT = 0x48
        Constants.IN_CH_NUM = 4
        Constants.OUT_CH_NUM = 8
        Constants.mIconCalancedNum = 0
        Constants.IS_LINK_SET = false
        Constants.IS_IMPORT_ING = false
        Constants.IS_REFRESH_MAIN_UI = false
        DXManagerData.INSTANCE.setDxInitData()
        EventBus.getDefault().removeAllStickyEvents()
        AppDriver.useLoopbackWifi()
    }

    @After
    fun closeApp() {
        val session = MinaClientThread.ioSession
        if (::controller.isInitialized && !activity.isDestroyed) controller.pause().stop().destroy()
        MinaClientThread.instance.closeSession()
        device?.close()
        // The link's close reaches the bus a moment later; it must not land in the next test.
        session?.closeFuture?.awaitUninterruptibly(2000)
        AppDriver.settle(200)
    }

    fun start(acceptPrivacy: Boolean = true): MainActivity {
        controller = AppDriver.launch()
        if (acceptPrivacy) (ShadowDialog.getLatestDialog() as PrivacyAlertDialog).mOk.performClick()
        AppDriver.waitFor { true }
        return activity
    }

    /** Starts the app and connects it to a stand-in of the given product through the LAN search. */
    fun connect(product: Byte = 0x48): MixerDevice {
        val mixer = AppDriver.startDevice(product).also { device = it }
        start()
        activity.mConnectBt.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ConnectDialog
        AppDriver.waitFor { dialog.mRecyclerView.adapter!!.itemCount > 0 }
        dialog.mConnectBt.performClick()
        AppDriver.waitFor { activity.mConnectBt.isSelected && frames(0xA6).isNotEmpty() }
        AppDriver.waitFor { !(ShadowDialog.getLatestDialog()?.isShowing ?: false) }
        return mixer
    }

    /** The stand-in's log lines for frames of this type. */
    fun frames(type: Int): List<String> =
        device!!.log().filter { it.startsWith("type=%02X".format(type)) }

    /** Runs action and returns the first frame of this type that the stand-in got after it. */
    fun sent(type: Int, action: () -> Unit): String {
        val before = frames(type).size
        action()
        AppDriver.waitFor { frames(type).size > before }
        return frames(type)[before]
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** A finger drag along a view, from one point to another, then lifted. */
    fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0))
        AppDriver.waitFor { true }
    }

    /** Picks a row of the list popup shown last (the toolbar's and the link button's popups). */
    fun pickFromPopup(position: Int) {
        val popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        val list = find(popup.contentView, android.widget.ListView::class.java).first()
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        AppDriver.waitFor { true }
    }

    /** Clicks row `position` of the menu dialog shown last (the QMUI menu dialogs of the panels). */
    fun pickFromMenu(position: Int) {
        val menu = ShadowDialog.getLatestDialog()
        find(menu.window!!.decorView, com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView::class.java)[position].performClick()
        AppDriver.waitFor { true }
    }

    /** Clicks the view showing this text in the dialog shown last (e.g. a dialog's OK action). */
    fun clickInDialog(text: String) {
        find(ShadowDialog.getLatestDialog().window!!.decorView, android.widget.TextView::class.java)
            .first { it.text.toString() == text }.performClick()
        AppDriver.waitFor { true }
    }

    /** Byte i of a logged frame's data. */
    fun byteOf(frame: String, i: Int) = frame.substringAfter("data=").substring(2 * i, 2 * i + 2)

    /** Every view of this type under root, in layout order. */
    fun <T : View> find(root: View, type: Class<T>): List<T> {
        val found = mutableListOf<T>()
        if (type.isInstance(root)) found.add(type.cast(root))
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) found.addAll(find(root.getChildAt(i), type))
        return found
    }

    /** Selects a tab of the main screen and lets the fragment come up. */
    fun selectTab(index: Int) {
        activity.mTabLay.getTabAt(index)!!.select()
        AppDriver.waitFor { true }
    }
}
