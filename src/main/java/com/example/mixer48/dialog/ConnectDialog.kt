/*
 * Lets the user choose a device connection and hands the chosen ConnectWay to the listener set
 * with setConnectDeviceListener. onCreate binds the views with ButterKnife, so it must run before
 * any view field is read, and then opens in LAN mode. Tab switches and pull-to-refresh both go
 * through selectMode, which clears the list and stops the activity's UDP search before starting
 * again. Dismissing the dialog stops the search as well.
 */
package com.example.mixer48.dialog

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.R
import com.example.mixer48.activity.MainActivity
import com.example.mixer48.adapter.ConnectAdapter
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.zendavia.like.test.upnps.ConnectWay

/**
 * Picks the device to connect to: found by a LAN search while the LAN tab is open, or the device's
 * own hotspot address in WiFi mode.
 */
class ConnectDialog(val mActivity: MainActivity) : AlertDialog(mActivity) {

    @BindView(R.id.device_recycler)
    lateinit var mRecyclerView: RecyclerView

    @BindView(R.id.connect_bt)
    lateinit var mConnectBt: TextView

    @BindView(R.id.cancel_bt)
    lateinit var mCancelBt: TextView

    @BindView(R.id.wifi_connect)
    lateinit var mWifiConnect: TextView

    @BindView(R.id.local_area)
    lateinit var mLocalAreaConnect: TextView

    @BindView(R.id.ble_pull_refresh)
    lateinit var mPullRefresh: QMUIPullRefreshLayout

    private val mAdapter = ConnectAdapter()
    private var mIsWifi = false
    /**
     * Nullable: it receives whatever the adapter reports as the selected entry, which may be null.
     */
    private var mConnectDeviceListener: ((connectWay: ConnectWay?) -> Unit)? = null

    fun setConnectDeviceListener(listener: (connectWay: ConnectWay?) -> Unit) {
        mConnectDeviceListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_connect)
        ButterKnife.bind(this)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
        mWifiConnect.setOnClickListener { selectMode(true) }
        mLocalAreaConnect.setOnClickListener { selectMode(false) }
        mPullRefresh.setOnPullListener(object : QMUIPullRefreshLayout.OnPullListener {
            override fun onMoveTarget(offset: Int) {}

            override fun onMoveRefreshView(offset: Int) {}

            override fun onRefresh() {
                // Refresh repeats the current mode, so in LAN mode it restarts the search with an
                // empty list.
                selectMode(mIsWifi)
                mPullRefresh.finishRefresh()
            }
        })
        mConnectBt.setOnClickListener {
            // Passes the selection on even when it is null, and closes the dialog either way.
            mConnectDeviceListener?.invoke(mAdapter.currentSelDeviceBean)
            dismiss()
        }
        mCancelBt.setOnClickListener { dismiss() }
        // Every way of closing the dialog (connect, cancel or back) stops the LAN search.
        setOnDismissListener { mActivity.mUDPDiscovery.stopSearch() }
        selectMode(false)
    }

    /**
     * Empties the list, then fills it from a new LAN search, or in WiFi mode with the hotspot's
     * address.
     */
    private fun selectMode(isWifi: Boolean) {
        mIsWifi = isWifi
        mWifiConnect.isSelected = isWifi
        mLocalAreaConnect.isSelected = !isWifi
        mAdapter.resetData(ArrayList())
        val discovery = mActivity.mUDPDiscovery
        // Stopped first so a search from the previous mode cannot add rows to the list that was
        // just cleared; in WiFi mode it stays stopped.
        discovery.stopSearch()
        if (isWifi) {
            mAdapter.addDeviceBean(ConnectWay().apply {
                // WiFi mode offers a single entry: the host and port MinaClientThread already
                // holds.
                mIp = MinaClientThread.instance.HOST
                mPort = MinaClientThread.instance.PORT
                mDeviceType = Constants.WIFI_NAME
            })
        } else {
            // Each device found becomes one row. The row is added through runOnUiThread because a
            // RecyclerView adapter must be changed on the main thread. Each new search replaces
            // the previous listener.
            discovery.findDeviceListener = { way -> mActivity.runOnUiThread { mAdapter.addDeviceBean(way) } }
            discovery.search()
        }
    }
}
