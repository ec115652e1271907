/*
 * Drives the home screen: the input and output channel strips, the routing matrix and the IN/OUT
 * count popups. Tests act through real views, such as a fader drag, button clicks and a touch on
 * the grid. Each then checks the frame sent, the channel data in DXManagerData and what the views
 * show, all together. The matrix taps are placed by adding up dimension resources, and the grid is
 * drawn into a bitmap before each tap.
 */
package com.example.mixer48

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.mixer48.adapter.InOutBaseAdapter
import com.example.mixer48.comunicate.dxbean.OutPutData
import com.example.mixer48.fragment.MainFragment
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.util.ScreenUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Channel strips, routing matrix, IN/OUT count. */
class HomeTest : AppTest() {
    private val home get() = activity.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment
    private val data get() = DXManagerData.INSTANCE

    /**
     * Only rows that are laid out have a holder; otherwise the cast fails on null.
     */
    private fun strip(recycler: RecyclerView, i: Int) =
        recycler.findViewHolderForAdapterPosition(i) as InOutBaseAdapter.MyViewHolder

    @Test
    fun faderDragSendsTheGainOnRelease() {
        connect()
        val holder = strip(home.mInRecycler, 0)
        val bar = holder.mInSeek
        // Drags from the middle of the bar up to a tenth of its height, which raises the gain
        // above 360.
        val frame = sent(0xA1) { drag(bar, bar.width / 2f, bar.height * 0.5f, bar.width / 2f, bar.height * 0.1f) }
        val gain = data.getChPutData(ChType.IN_CH, 0).mGain
        assertTrue(gain > 360)
        assertTrue(frame.startsWith("type=A1 dtype=01 scene=00 ch=00 id=01 len=8"))
        // Bytes 2 and 3 carry the gain low byte first.
        assertEquals("%02X%02X".format(gain and 0xFF, gain shr 8), byteOf(frame, 2) + byteOf(frame, 3))
        // The strip label shows (gain - 360) / 10 with one decimal, so 400 shows 4.0.
        assertEquals(String.format("%.1f", (gain - 360) / 10f), holder.mInNum.text)
        // A single frame for the whole drag shows the gain is sent on release, not on each move.
        assertEquals(1, frames(0xA1).size)
    }

    @Test
    fun muteIsSentAndLinkedChannelsFollow() {
        connect()
        data.mSysDevice.mInLink[1] = data.mSysDevice.mInLink[0]
        val frame = sent(0xA1) { strip(home.mInRecycler, 0).mMute.performClick() }
        assertEquals("00", byteOf(frame, 0))
        assertEquals(0.toByte(), data.getChPutData(ChType.IN_CH, 1).mMute)
        // The linked strip B shows mute selected, while input C, not linked, stays unselected.
        assertTrue(strip(home.mInRecycler, 1).mMute.isSelected)
        assertFalse(strip(home.mInRecycler, 2).mMute.isSelected)
    }

    @Test
    fun linkPopupSetsTheDeviceLinkBehindAWaitingDialog() {
        connect()
        // Input A's gain is changed locally first so its copy into input B can be seen.
        data.getChPutData(ChType.IN_CH, 0).mGain = 300
        val frame = sent(0xA3) {
            strip(home.mInRecycler, 1).mLink.performClick()
            // Popup entry 0 joins input B to input A's group, and input B's full 160-byte block is
            // sent as 0xA3.
            pickFromPopup(0)
        }
        val waiting = ShadowDialog.getLatestDialog() as QMUITipDialog
        assertTrue(waiting in ShadowDialog.getShownDialogs())
        assertTrue(frame.startsWith("type=A3 dtype=01 scene=00 ch=01 id=F0 len=160"))
        assertEquals(0.toByte(), data.mSysDevice.mInLink[1])
        assertEquals(300, data.getChPutData(ChType.IN_CH, 1).mGain)
        // The waiting dialog must be gone once the success toast shows.
        AppDriver.waitFor { toast() == activity.getString(R.string.setting_success_str) }
        assertFalse(waiting.isShowing)
    }

    @Test
    fun tappingAMatrixPointRoutesThatInputAndSendsIt() {
        connect()
        val grid = home.mMyGrid
        grid.draw(Canvas(Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888)))
        // These sums land on the OUT2 column and the input A row, as the frame's ch=01 and the new
        // source list confirm.
        val x = ScreenUtils.getXmlDef(R.dimen.dp_25) + ScreenUtils.getXmlDef(R.dimen.dp_100) + ScreenUtils.getXmlDef(R.dimen.dp_80)
        val y = ScreenUtils.getXmlDef(R.dimen.dp_15) + ScreenUtils.getXmlDef(R.dimen.dp_25)
        val t = SystemClock.uptimeMillis()
        val frame = sent(0xA1) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
        }
        // OUT2 took input B; the tap adds input A.
        assertTrue(frame.startsWith("type=A1 dtype=04 scene=00 ch=01 id=01"))
        // Byte 6 is a source bitmask: 0x03 sets inputs A and B.
        assertEquals("03", byteOf(frame, 6))
        assertEquals(listOf(true, true, false, false), (data.getChPutData(ChType.OUT_CH, 1) as OutPutData).getSourceList())

        // The dot of OUT2 and input B is point 3 with two input rows and point 5 with four again.
        val yB = y + ScreenUtils.getXmlDef(R.dimen.dp_60)
        val tapOut2InputB = {
            grid.draw(Canvas(Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888)))
            sent(0xA1) { grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x.toFloat(), yB.toFloat(), 0)) }
        }
        // With two input rows the tap at yB clears input B from OUT2.
        grid.setHNum(2)
        assertTrue(tapOut2InputB().startsWith("type=A1 dtype=04 scene=00 ch=01 id=01"))
        assertEquals(listOf(true, false, false, false), (data.getChPutData(ChType.OUT_CH, 1) as OutPutData).getSourceList())
        // Back to four input rows, the same tap adds input B again.
        grid.setNum(8, 4)
        assertTrue(tapOut2InputB().startsWith("type=A1 dtype=04 scene=00 ch=01 id=01"))
        assertEquals(listOf(true, true, false, false), (data.getChPutData(ChType.OUT_CH, 1) as OutPutData).getSourceList())
    }

    @Test
    fun countPopupsRebuildTabsAndStrips() {
        start()
        activity.findViewById<TextView>(R.id.out_num).performClick()
        // Entry 5 means 6 outputs and entry 1 means 2 inputs, counting from 1.
        pickFromPopup(5)
        activity.findViewById<TextView>(R.id.in_num).performClick()
        pickFromPopup(1)
        assertEquals("OUT数：6", activity.findViewById<TextView>(R.id.out_num).text)
        // One home tab plus 2 input and 6 output tabs.
        assertEquals(1 + 2 + 6, activity.mTabLay.tabCount)
        assertEquals(2 to 6, home.mInRecycler.adapter!!.itemCount to home.mOutRecycler.adapter!!.itemCount)
        // The grid takes the new counts too: 2 input rows and 6 output columns.
        assertEquals(2 to 6, home.mMyGrid.mHNum to home.mMyGrid.mVNum)
    }
}
