/*
 * Drives the scene controls of the main screen against a connected device. Each test clicks a
 * main-screen button, picks a row in the dialog that opens, and checks the frame the app sent and
 * the state that follows. Recall and save are checked by the frame's type and scene byte, which is
 * one more than the row position. Export is checked by the bytes and name written for a slot.
 * Import is checked by the frame carrying a slot file and by channel data restored after the
 * device acknowledges.
 */
package com.example.mixer48

import android.widget.TextView
import com.example.hmdevice8080.common.Constants
import com.example.mixer48.dialog.ExportDialog
import com.example.mixer48.dialog.ImportDialog
import com.example.mixer48.dialog.ModelSelDialog
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.managers.FileManager
import com.example.mixer48.util.SPUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Recall and save device scenes, export to and import from the phone. */
class ScenesTest : AppTest() {
    /**
     * This is a getter, so each access reads whatever DXManagerData.INSTANCE holds at that moment,
     * not a value captured when the test was built.
     */
    private val data get() = DXManagerData.INSTANCE

    private fun sceneDialog(button: Int): ModelSelDialog {
        activity.findViewById<TextView>(button).performClick()
        AppDriver.waitFor { true }
        // The cast throws if the newest dialog is missing or is not a ModelSelDialog, so a button
        // that opens some other dialog fails here rather than later.
        return ShadowDialog.getLatestDialog() as ModelSelDialog
    }

    @Test
    fun transferRecallsTheChosenSceneAndReloads() {
        connect()
        val dialog = sceneDialog(R.id.main_transfer)
        assertEquals(12, dialog.mRecyclerView.adapter!!.itemCount)
        // Row position 2 is picked here, so the recall frame below must carry scene 03.
        dialog.mRecyclerView.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val frame = sent(0xA6) { dialog.mSelBt.performClick() }
        // The prefix check pins the type, the dtype and the scene (position 2 plus one gives 03)
        // without comparing the rest of the frame.
        assertTrue(frame.startsWith("type=A6 dtype=00 scene=03"))
        // The name is read only after the picker is gone and at least two 0xA9 frames have been
        // sent, the point the test takes as the reload having finished.
        AppDriver.waitFor { !(ShadowDialog.getLatestDialog()?.isShowing ?: false) && frames(0xA9).size >= 2 }
        // The shown name is the program-name prefix followed by the recalled scene's name.
        assertEquals(activity.getString(R.string.program_name_str) + "Scene 3",
            activity.findViewById<TextView>(R.id.model_name).text)
    }

    @Test
    fun saveStoresIntoTheChosenSlot() {
        connect()
        val dialog = sceneDialog(R.id.main_save)
        // Position 4 is expected to go out as scene 05.
        dialog.mRecyclerView.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        assertTrue(sent(0xA5) { dialog.mSaveBt.performClick() }.startsWith("type=A5 dtype=00 scene=05"))
        // Sending the save also closes the picker.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun exportWritesTheSlotFileAndItsName() {
        connect()
        // This marker gain on input channel 0 must come back from bytes 10 and 11 of the exported
        // file.
        data.getChPutData(ChType.IN_CH, 0).mGain = 123
        activity.findViewById<TextView>(R.id.main_export).performClick()
        AppDriver.waitFor { true }
        val dialog = ShadowDialog.getLatestDialog() as ExportDialog
        // The first RecyclerView found under the export dialog's window is taken as the slot list.
        val list = find(dialog.window!!.decorView, androidx.recyclerview.widget.RecyclerView::class.java).first()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Picking a slot opens a name prompt as a new QMUIDialog on top of the export dialog.
        val nameDialog = ShadowDialog.getLatestDialog() as QMUIDialog

        // Confirming with an empty name is refused: a toast asks for a name and the prompt stays
        // open.
        clickInDialog(activity.getString(R.string.ok_str))
        assertEquals(activity.getString(R.string.input_name_str), toast())
        assertTrue(nameDialog.isShowing)

        find(nameDialog.window!!.decorView, android.widget.EditText::class.java).first().setText("Live")
        clickInDialog(activity.getString(R.string.ok_str))
        AppDriver.waitFor { toast() == activity.getString(R.string.export_success_str) }
        val file = FileManager.instance.DX_ALL_FILE[1].mFile
        // 1600 bytes is the same length the import frame carries in the last test.
        assertEquals(1600L, file.length())
        // The two bytes are read little-endian: 123 is 0x7B in byte 10 and 0 in byte 11.
        assertEquals(123, file.readBytes().let { (it[10].toInt() and 0xFF) or (it[11].toInt() shl 8) })
        // The name is stored under key 2.dx for row index 1 and is mirrored in the in-memory slot
        // entry.
        assertEquals("Live", SPUtils.get(activity, "2.dx", ""))
        assertEquals("Live", FileManager.instance.DX_ALL_FILE[1].mName)
        // Storing a string set keeps the slot names.
        SPUtils.putStringSet(activity, "sets", setOf("a"))
        assertEquals("Live", SPUtils.get(activity, "2.dx", ""))
    }

    @Test
    fun importSendsTheSlotAndReloadsItWhenTheDeviceAcknowledges() {
        connect()
        // Gain 222 goes into slot file 2 and is then replaced in memory by 360, so reading 222 at
        // the end proves the value came from the file.
        data.getChPutData(ChType.OUT_CH, 7).mGain = 222
        FileManager.instance.writeFile(2, "Show")
        data.getChPutData(ChType.OUT_CH, 7).mGain = 360
        activity.findViewById<TextView>(R.id.main_import).performClick()
        AppDriver.waitFor { true }
        val dialog = ShadowDialog.getLatestDialog() as ImportDialog
        val list = find(dialog.window!!.decorView, androidx.recyclerview.widget.RecyclerView::class.java).first()
        val frame = sent(0xA7) { list.findViewHolderForAdapterPosition(2)!!.itemView.performClick() }
        // The import frame has scene, ch and id all 0 and carries the whole 1600-byte slot.
        assertTrue(frame.startsWith("type=A7 dtype=00 scene=00 ch=00 id=00 len=1600"))
        assertFalse(dialog.isShowing)
        // The restored gain is read only once the import flag has cleared and no dialog is
        // showing.
        AppDriver.waitFor { !Constants.IS_IMPORT_ING && !(ShadowDialog.getLatestDialog()?.isShowing ?: false) }
        assertEquals(222, data.getChPutData(ChType.OUT_CH, 7).mGain)
    }
}
