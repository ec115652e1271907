/*
 * Lists the device's scene names and sends one scene command for the chosen row. isTransfer sets
 * the title and decides which of the two action buttons shows. Both buttons call sendScene, which
 * checks the link, runs onStart, sends the command and closes the dialog.
 */
package com.example.mixer48.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.byteamaze.kotlinkit.extension.gone
import com.byteamaze.kotlinkit.extension.toast
import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.R
import com.example.mixer48.adapter.DiaModelAdapter
import com.example.mixer48.managers.DXManagerData

/**
 * Lists the device's scenes. Transfer recalls the chosen scene on the device, save stores the
 * current settings in it; onStart runs before either is sent.
 */
class ModelSelDialog(val isTransfer: Boolean, val mActivity: Activity, val onStart: () -> Unit) :
    AlertDialog(mActivity) {

    @BindView(R.id.dia_model_recycler)
    lateinit var mRecyclerView: RecyclerView

    @BindView(R.id.transfer_bt)
    lateinit var mSelBt: TextView

    @BindView(R.id.save_bt)
    lateinit var mSaveBt: TextView

    @BindView(R.id.cancel_bt)
    lateinit var mCancelBt: TextView

    /**
     * Backed by mSysDevice.mModelNameList as it stands when the dialog is built; mIndexSel is the
     * row chosen in it.
     */
    private val mAdapter = DiaModelAdapter(DXManagerData.INSTANCE.mSysDevice.mModelNameList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_model_sel)
        ButterKnife.bind(this)
        findViewById<TextView>(R.id.dialog_title).text =
            context.getString(if (isTransfer) R.string.transfer_str else R.string.save_str)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
        // Only one action button stays visible, so the shared handler never has to tell them
        // apart; isTransfer alone picks the command.
        if (isTransfer) mSaveBt.gone() else mSelBt.gone()
        mSelBt.setOnClickListener { sendScene() }
        mSaveBt.setOnClickListener { sendScene() }
        mCancelBt.setOnClickListener { dismiss() }
    }

    private fun sendScene() {
        // Without a link nothing is sent, onStart does not run and the dialog stays open.
        if (!MinaClientThread.instance.isConnect()) {
            toast(context.getString(R.string.connection_status_nor_str))
            return
        }
        onStart()
        // Row p shows scene p + 1 (DiaModelAdapter leaves entry 0 out).
        val scene = mAdapter.mIndexSel + 1
        if (isTransfer) {
            // Transfer also records the scene locally as the current mode before the recall goes
            // out; for example, row 2 stores mModeId 3.
            DXManagerData.INSTANCE.mSysDevice.mModeId = scene.toByte()
            DXManagerData.INSTANCE.MSG_OBJ.unpackSettingMode(scene)
        } else {
            DXManagerData.INSTANCE.MSG_OBJ.unpackSaveMode(scene)
        }
        dismiss()
    }
}
