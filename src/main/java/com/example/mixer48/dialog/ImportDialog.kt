/*
 * Shows the current product's scene slot files and starts an import when one is tapped. The file
 * list is chosen once, when the dialog is built, from Constants.productIsDX. onCreate inflates the
 * layout and calls initTitle last, which sets the title and the row-tap handler. Because initTitle
 * is open, a subclass can retitle the dialog and give the rows another action.
 */
package com.example.mixer48.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.byteamaze.kotlinkit.extension.toast
import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.R
import com.example.mixer48.adapter.SceneFileAdapter
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.managers.FileManager

/**
 * Lists the scene slot files of the current product; a tapped slot is sent to the device.
 */
open class ImportDialog(val mContext: Context) : AlertDialog(mContext) {

    lateinit var mTitle: TextView

    /**
     * Chosen at construction, so a product change after that does not affect this dialog.
     */
    val mAdapter = SceneFileAdapter(
        if (Constants.productIsDX) FileManager.instance.DX_ALL_FILE else FileManager.instance.DAP_ALL_FILE
    )

    private var mOnStartImport: (() -> Unit)? = null

    fun setOnStartImport(listener: () -> Unit) {
        mOnStartImport = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_import)
        mTitle = findViewById(R.id.dialog_title)
        val recyclerView = findViewById<RecyclerView>(R.id.import_recycler)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter
        findViewById<TextView>(R.id.cancel_bt).setOnClickListener { dismiss() }
        initTitle()
    }

    /**
     * mTitle is assigned in onCreate, so this must not run before onCreate.
     */
    open fun initTitle() {
        mTitle.text = context.getString(R.string.import_str)
        mAdapter.setItemClickListener { position, _ ->
            if (!MinaClientThread.instance.isConnect()) {
                toast(context.getString(R.string.connection_status_nor_str))
            } else {
                // If readFile returns null for a slot, nothing is sent and the dialog stays open.
                // Otherwise the file's data goes out as the complete in/out settings.
                FileManager.instance.readFile(position)?.let {
                    // DataDecoderEx reloads the slot file when the device acknowledges.
                    Constants.IS_IMPORT_ING = true
                    DXManagerData.INSTANCE.MSG_OBJ.unpackAllInOutData(it)
                    mOnStartImport?.invoke()
                    dismiss()
                }
            }
        }
    }
}
