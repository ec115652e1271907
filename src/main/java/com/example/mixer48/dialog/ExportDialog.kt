/*
 * Turns the inherited list dialog into an export picker: tapping an entry while the device
 * connection is up opens a name prompt, and confirming a non-empty name writes that entry to a
 * file and refreshes the list. Control runs from initTitle's item click listener into
 * showEditTextDialog, then FileManager.writeFile inside Rx.doIO, and back to mAdapter.notifyData
 * on success. showInfoCoverDialog is a confirmation step that leads into the same name prompt. The
 * list position passed in reaches writeFile unchanged.
 */
package com.example.mixer48.dialog

import android.content.Context
import android.text.InputType
import com.byteamaze.kotlinkit.extension.app
import com.byteamaze.kotlinkit.extension.toast
import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.common.Rx
import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.R
import com.example.mixer48.managers.FileManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import io.reactivex.ObservableEmitter

class ExportDialog(context: Context) : ImportDialog(context) {

    override fun initTitle() {
        mTitle.text = context.getString(R.string.export_to_ipad)
        // Without a connection, a tap only shows a toast, so the name prompt never opens while
        // disconnected.
        mAdapter.setItemClickListener { position, _ ->
            if (!MinaClientThread.instance.isConnect()) {
                toast(app.getText(R.string.connection_status_nor_str))
            } else {
                showEditTextDialog(position)
            }
        }
    }

    fun showEditTextDialog(positsion: Int) {
        val builder = QMUIDialog.EditTextDialogBuilder(mContext)
        builder.setTitle(mContext.getString(R.string.export_str))
        builder.setInputType(InputType.TYPE_CLASS_TEXT)
        builder.setPlaceholder(mContext.getString(R.string.export_info_str))
        builder.addAction(
            mContext.getString(R.string.cancel_str)
        ) { dialog, index -> dialog.dismiss() }
        builder.addAction(
            mContext.getString(R.string.ok_str)
        ) { dialog, index ->
            val text = builder.editText?.text.toString()
            // An empty name shows a hint and returns without dismissing, so the prompt stays open
            // for another try.
            if (text.isEmpty()) {
                builder.toast(builder.app.getString(R.string.input_name_str))
                return@addAction
            }
            //write file
            Rx.doIO({ emitter: ObservableEmitter<Boolean> ->
                // Emits writeFile's result once it returns, so the success path runs only after a
                // write that succeeded.
                emitter.onNext(FileManager.instance.writeFile(positsion, text))
            }, true).subscribe { written ->
                if (written) {
                    // Only a true result closes the prompt; a false one leaves it open and shows
                    // no message.
                    builder.toast(builder.app.getText(R.string.export_success_str))
                    dialog.dismiss()
                    //update
                    var list = if (Constants.productIsDX) {
                        FileManager.instance.DX_ALL_FILE
                    } else {
                        FileManager.instance.DAP_ALL_FILE
                    }
                    // The list shown again is the DX or the DAP file list, chosen by
                    // Constants.productIsDX.
                    mAdapter.notifyData(list)
                }
            }
        }
        builder.editText?.textSize = 9F
        builder.show()
    }

    fun showInfoCoverDialog(positsion: Int) {
        val builder = QMUIDialog.MessageDialogBuilder(mContext)
        builder.setTitle(mContext.getString(R.string.alert_str))
        builder.setMessage("是否覆盖原始模式数据？")
        builder.addAction(
            mContext.getString(R.string.cancel_str)
        ) { dialog, index -> dialog.dismiss() }
        // Confirming opens the name prompt before closing this alert, so the export goes on with
        // the same position.
        builder.addAction(
            mContext.getString(R.string.ok_str)
        ) { dialog, index ->
            showEditTextDialog(positsion)
            dialog.dismiss()
        }
        builder.show()
    }
}
