/*
 * Checks the data rules behind link groups and scene slot files, and what the app does with no
 * connection. The link tests call DXManagerData directly and inspect both the frame sent and the
 * channel objects. The slot test writes slot 4 through FileManager, checks raw bytes and reloads
 * them, and then repeats under product 0x44. The offline test clicks toolbar dialogs and a link
 * popup without connecting and expects only a toast.
 */
package com.example.mixer48

import android.widget.TextView
import com.example.hmdevice8080.common.Constants
import com.example.mixer48.adapter.InOutBaseAdapter
import com.example.mixer48.comunicate.dxbean.OutPutData
import com.example.mixer48.dialog.ImportDialog
import com.example.mixer48.dialog.ModelSelDialog
import com.example.mixer48.fragment.MainFragment
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.managers.FileManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Link groups, scene slot files and what the app does while it is not connected. */
class DataRulesTest : AppTest() {
    private val data get() = DXManagerData.INSTANCE
    private fun out(ch: Int) = data.getChPutData(ChType.OUT_CH, ch) as OutPutData

    @Test
    fun joiningAGroupCopiesItsSettingsWhileANewGroupOnlyMovesTheLink() {
        connect()
        out(2).mGain = 100
        val source = out(5).source
        // Joining output 5 to group 2 sends output 5's whole 120-byte block as 0xA3, with group
        // 2's gain but output 5's own source.
        val join = sent(0xA3) { data.setLinkAndSend(false, 5, 2) }
        assertTrue(join.startsWith("type=A3 dtype=04 scene=00 ch=05 id=F2 len=120"))
        assertEquals(100 to source, out(5).mGain to out(5).source)

        out(5).mGain = 50
        // Linking a channel to itself starts a new group, so only the link table goes out (0xA1,
        // id 14) and no gain is copied.
        val move = sent(0xA1) { data.setLinkAndSend(false, 5, 5) }
        assertTrue(move.startsWith("type=A1 dtype=06 scene=00 ch=05 id=14 len=16"))
        assertEquals(5.toByte(), data.mSysDevice.mOutLink[5])
        assertEquals(50 to 100, out(5).mGain to out(2).mGain)
    }

    @Test
    fun aChangeIsCopiedToEveryLinkedChannel() {
        // Outputs 3 and 4 join output 1's group, and output 5 stays out, so it keeps gain 0.
        data.mSysDevice.mOutLink[3] = 1
        data.mSysDevice.mOutLink[4] = 1
        out(1).mGain = 77
        var changed: List<Int>? = null
        // The changed channels are reported through the callback, which can come later, hence the
        // wait.
        data.upDataLink(false, 1) { changed = it }
        AppDriver.waitFor { changed != null }
        assertEquals(listOf(3, 4), changed)
        assertEquals(listOf(77, 77, 0), listOf(out(3).mGain, out(4).mGain, out(5).mGain))
    }

    @Test
    fun slotFilesHoldAllChannelsAndFollowTheProduct() {
        data.getChPutData(ChType.IN_CH, 3).mGain = 111
        out(7).mGain = 222
        FileManager.instance.writeFile(4, "A")
        val bytes = FileManager.instance.readFile(4)!!
        // Inputs take 160 bytes each, with the gain at bytes 10 and 11 of the block, low byte
        // first, so input 3's gain is at 490 and 491.
        assertEquals(111, (bytes[3 * 160 + 10].toInt() and 0xFF) or (bytes[3 * 160 + 11].toInt() shl 8))
        data.getChPutData(ChType.IN_CH, 3).mGain = 0
        out(7).mGain = 0
        FileManager.instance.readFileUpdate()
        // The reload restores both gains that were cleared above.
        assertEquals(111 to 222, data.getChPutData(ChType.IN_CH, 3).mGain to out(7).mGain)

        Constants.PRODUCT = 0x44
        data.setDAPInitData()
        FileManager.instance.writeFile(4, "B")
        // A DAP slot file is 1600 bytes, and DX and DAP keep separate slot tables, so slot 4 is
        // named A for one and B for the other.
        assertEquals(1600L, FileManager.instance.DAP_ALL_FILE[4].mFile.length())
        assertEquals("A" to "B", FileManager.instance.DX_ALL_FILE[4].mName to FileManager.instance.DAP_ALL_FILE[4].mName)
    }

    @Test
    fun withoutAConnectionTheToolbarDialogsAndLinksOnlyTellTheUser() {
        start()
        val notConnected = activity.getString(R.string.connection_status_nor_str)
        activity.findViewById<TextView>(R.id.main_export).performClick()
        AppDriver.waitFor { true }
        val export = ShadowDialog.getLatestDialog() as ImportDialog
        // The slot list is the first RecyclerView below the dialog's root view.
        export.mTitle.rootView.let { find(it, androidx.recyclerview.widget.RecyclerView::class.java).first() }
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(notConnected, toast())
        // The item click shows only the toast, and no QMUIDialog follows.
        assertFalse(ShadowDialog.getLatestDialog() is QMUIDialog)
        export.dismiss()

        activity.findViewById<TextView>(R.id.main_transfer).performClick()
        AppDriver.waitFor { true }
        val transfer = ShadowDialog.getLatestDialog() as ModelSelDialog
        transfer.mSelBt.performClick()
        // Without a connection the select button leaves the transfer dialog open.
        assertTrue(transfer.isShowing)
        transfer.dismiss()

        val home = activity.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment
        (home.mInRecycler.findViewHolderForAdapterPosition(1) as InOutBaseAdapter.MyViewHolder).mLink.performClick()
        pickFromPopup(0)
        assertEquals(notConnected, toast())
        // With no connection WriteData still returns 0.
        assertEquals(0, data.MSG_OBJ.WriteData(0, 0x48, 0xA1.toByte(), 1, 0, 1, 1, ByteArray(8)))
    }
}
