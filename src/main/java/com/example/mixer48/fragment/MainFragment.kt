/*
 * Drives the mixer's main screen: an input channel grid of four columns, an output grid of eight,
 * and a MyGridView, all updated from bus events. Each @Subscribe handler runs on the main thread
 * and pushes counts or freshly loaded channel data into the adapters and the grid. Starting a link
 * setting from either adapter opens a loading dialog, which the bus_link_setting result closes.
 */
package com.example.mixer48.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.byteamaze.kotlinkit.dispatcher.Dispatcher
import com.byteamaze.kotlinkit.extension.getApp
import com.byteamaze.kotlinkit.extension.toast
import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.R
import com.example.mixer48.adapter.InMainAdapter
import com.example.mixer48.adapter.OutAdapter
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.ui.MyGridView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

class MainFragment : Fragment() {

    @BindView(R.id.my_grid)
    lateinit var mMyGrid: MyGridView

    @BindView(R.id.in_recycler)
    lateinit var mInRecycler: RecyclerView

    @BindView(R.id.out_recycler)
    lateinit var mOutRecycler: RecyclerView

    val mInAdapter by lazy { InMainAdapter(requireContext()) }

    val mOutAdapter by lazy { OutAdapter(requireContext()) }

    var mLinkDialog: QMUITipDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Dispatcher.get().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fraView = inflater.inflate(R.layout.fragment_main, container, false)
        // Binding must come before initView because the @BindView fields are lateinit and are only
        // filled here.
        ButterKnife.bind(this, fraView)
        initView(fraView)
        initListener()
        return fraView
    }

    private fun initView(fraView: View) {
        mInRecycler.layoutManager = GridLayoutManager(requireContext(), 4)
        mInRecycler.adapter = mInAdapter
        // Both adapters report the start of a link setting through this callback, so either one
        // opens the same dialog.
        mInAdapter.onStartLinkSet = { showLinkDialog() }
        mOutAdapter.onStartLinkSet = { showLinkDialog() }
        mOutRecycler.layoutManager = GridLayoutManager(requireContext(), 8)
        mOutRecycler.adapter = mOutAdapter
    }

    @Subscribe(tags = [Tag("OUT_NUM_CHANGE")], thread = EventThread.MAIN_THREAD)
    fun outNumChang(num:String) {
        // The payload must be a decimal string, or toInt throws NumberFormatException. The same
        // count goes to the grid's setVNum and to the output adapter, so both stay in step.
        mMyGrid.setVNum(num.toInt())
        mOutAdapter.refreshData(num.toInt())
    }

    @Subscribe(tags = [Tag("IN_NUM_CHANGE")], thread = EventThread.MAIN_THREAD)
    fun inNumChang(num:String) {
        // This mirrors outNumChang for inputs: the parsed count feeds setHNum and the input
        // adapter.
        mMyGrid.setHNum(num.toInt())
        mInAdapter.refreshData(num.toInt())
    }

    /**
     * 增益极性的界面刷新
     */
    @Subscribe(tags = [Tag("bus_gain_polarity_change")], thread = EventThread.MAIN_THREAD)
    fun gainPolarityChangeRefreshUI(str:String){
        mInAdapter.notifyDataSetChanged()
        mOutAdapter.notifyDataSetChanged()
    }

    /**
     * 输入输出界面刷新
     */
    @Subscribe(tags = [Tag("bus_wifi_connect"), Tag("BUS_IMPORT_SCENES")], thread = EventThread.MAIN_THREAD)
    fun loadIntOut(payload: String) {
        // Wi-Fi connection and scene import share this method. Both reload the channel lists from
        // DXManagerData, inputs first, then outputs, then the grid's points.
        val chPutDataList = DXManagerData.INSTANCE.getChPutDataList(ChType.IN_CH)
        mInAdapter.refreshInOrOutPutData(chPutDataList)

        val outDataList = DXManagerData.INSTANCE.getChPutDataList(ChType.OUT_CH)
        mOutAdapter.refreshInOrOutPutData(outDataList)

        mMyGrid.refreshPointList()
    }

    /**
     * 接收心跳包
     * 更新界面数据
     */
    @Subscribe(tags = [Tag("bus_heartbeat_package")], thread = EventThread.MAIN_THREAD)
    fun receiveHeartbeatPackage(str: String) {
        mInAdapter.refreshImage()
        mOutAdapter.refreshImage()
    }

    /**
     * 串联设置
     * 显示是否连接成功的提示框
     */
    @Subscribe(tags = [Tag("bus_link_setting")], thread = EventThread.MAIN_THREAD)
    fun setLinkResult(result: String) {
        // Only the exact string "true" counts as success, so any other payload, such as "TRUE",
        // shows the failure toast. The dialog is closed in both cases.
        if (result == "true") {
            toast(getString(R.string.setting_success_str))
        } else {
            toast(getString(R.string.setting_fail_str))
        }
        cancelLinkDialog()
    }


    private fun showLinkDialog() {
        // The flag is set before the connection check, so it stays set even when the method
        // returns early without showing a dialog.
        Constants.IS_LINK_SET = true
        if (!MinaClientThread.instance.isConnect()){
            toast(getApp().getString(R.string.connection_status_nor_str))
            return
        }
        // A dialog that is still showing is cancelled before the reference is replaced, so
        // repeated requests never leave an earlier one on screen.
        cancelLinkDialog()
        mLinkDialog = QMUITipDialog.Builder(requireContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.link_settig_str))
                .create()
        mLinkDialog?.show()
    }

    private fun cancelLinkDialog() {
        // The null-aware check does nothing when no dialog was created or it is no longer showing.
        if (mLinkDialog?.isShowing == true) {
            mLinkDialog?.cancel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes the registration made in onCreate.
        Dispatcher.get().unregister(this)
    }

    private fun initListener() {

    }


}
