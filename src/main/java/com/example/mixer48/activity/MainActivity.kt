/*
 * Hosts the mixer's main screen: a tab strip with a home tab plus one tab per input, output and
 * GEQ channel, and the connect, transfer, save, import and export buttons. Channel counts live in
 * shared Constants fields; setTitleCustomIcon rebuilds the tabs from them, and the tab listener
 * turns the selected index into a sticky ChEventBean and switches between two cached fragments.
 * Bus events drive the connection: bus_check_in_out_data arms a 3000 ms timeout, and
 * bus_wifi_connect cancels it, applies the product's channel counts and starts a 2000 ms heartbeat
 * timer. bus_connect_wifi_fail, wifi_disconnect and onDestroy stop that timer and reset the UI. A
 * single loading dialog is shared by connect, import and transfer, and each new one cancels the
 * previous.
 */
package com.example.mixer48.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import butterknife.BindView
import butterknife.ButterKnife

import com.byteamaze.kotlinkit.dispatcher.Dispatcher
import com.byteamaze.kotlinkit.extension.app
import com.byteamaze.kotlinkit.extension.dp
import com.byteamaze.kotlinkit.extension.toast
import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.common.Rx.clickWithTrigger
import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.R
import com.example.mixer48.adapter.SysIconChooseAdapter
import com.example.mixer48.bean.ChEventBean
import com.example.mixer48.comunicate.ThreadUtils
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.dialog.ConnectDialog
import com.example.mixer48.dialog.ExportDialog
import com.example.mixer48.dialog.ImportDialog
import com.example.mixer48.dialog.ModelSelDialog
import com.example.mixer48.dialog.PrivacyAlertDialog
import com.example.mixer48.dialog.PrivacyListener
import com.example.mixer48.fragment.EnterFragment
import com.example.mixer48.fragment.MainFragment
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.util.SPUtils
import com.example.mixer48.util.ScreenUtils
import com.google.android.material.tabs.TabLayout
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.zendavia.like.test.upnps.UPnPDiscovery

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import kotlin.system.exitProcess

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Message code for the delayed connection check. If bus_wifi_connect does not remove it
         * within 3000 ms of bus_check_in_out_data, connectFail runs as a failure.
         */
        val CHECK_IN_OUT_DATA = 10001
    }

    @BindView(R.id.main_transfer)
    lateinit var mTransferTb: TextView

    @BindView(R.id.main_save)
    lateinit var mSaveTb: TextView

    @BindView(R.id.main_import)
    lateinit var mImportTb: TextView

    @BindView(R.id.main_export)
    lateinit var mExportTb: TextView

    @BindView(R.id.connect_bt)
    lateinit var mConnectBt: TextView

    @BindView(R.id.main_tab)
    lateinit var mTabLay: TabLayout

    /**
     * Time of the last back press that showed the exit toast, used by onBackPressed for the
     * double-press exit.
     */
    private var mExitTime: Long = 0

    lateinit var mMainFragment: Fragment
    lateinit var mEnterFragment: Fragment
    /**
     * Fragment currently shown in main_fra; replaceFragment hides it before showing or adding the
     * next one.
     */
    private var mCurrentFra: Fragment? = null

    /**
     * Index of the tab to select when setTitleCustomIcon rebuilds the strip; the tab listener
     * updates it, and changeDeviceType resets it to 0.
     */
    private var mTabPosition = 0

    /**
     * The one loading dialog in use; each show method cancels the previous one before replacing
     * this reference, so at most one stays visible.
     */
    var mLoading:Dialog? = null

    /**
     * Output tab labels, indexed by output number minus one; Constants.OUT_CH_NUM must not exceed
     * its 8 entries, or setTitleCustomIcon indexes past the end.
     */
    var mOutNumList = arrayListOf<String>(
        app.getString(R.string.out_1_str),
        app.getString(R.string.out_2_str),
        app.getString(R.string.out_3_str),
        app.getString(R.string.out_4_str),
        app.getString(R.string.out_5_str),
        app.getString(R.string.out_6_str),
        app.getString(R.string.out_7_str),
        app.getString(R.string.out_8_str))

    /**
     * Input tab labels; Constants.IN_CH_NUM must stay within these 4 entries.
     */
    var mInNumList = arrayListOf<String>(
        app.getString(R.string.in_a_str),
        app.getString(R.string.in_b_str),
        app.getString(R.string.in_c_str),
        app.getString(R.string.in_d_str))

    /**
     * GEQ tab labels, indexed after the input and output tabs; Constants.mIconCalancedNum must
     * stay within these 4 entries.
     */
    var mIconCalancedList = arrayListOf<String>(
        app.getString(R.string.geq_str_a),
        app.getString(R.string.geq_str_b),
        app.getString(R.string.geq_str_c),
        app.getString(R.string.geq_str_d))

    var mHandler = MyHandler(this)
    /**
     * Holds the activity only weakly, so a pending delayed message does not keep a destroyed
     * activity alive; if it has been collected, the message is dropped.
     */
    class MyHandler(activity: MainActivity): Handler() {
        private val activityRef: WeakReference<MainActivity> = WeakReference<MainActivity>(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity == null) {
                return
            }
            if (msg.what == CHECK_IN_OUT_DATA) {
                // The timeout went off because bus_wifi_connect never removed the message, so it
                // runs the same cleanup as a reported connection failure, with an empty payload.
                activity.connectFail(byteArrayOf())
            }
        }
    }

    /**
     * Only stopSearch is called on this here, in onDestroy.
     */
    var mUDPDiscovery: UPnPDiscovery = UPnPDiscovery()

    lateinit var mPrivacyDialog: PrivacyAlertDialog

    /**
     * Label for the device-type text view, indexed by Constants.DEVICE_TYPE, which must be 0, 1 or
     * 2.
     */
    var mDeviceTypeList = arrayListOf<String>("DX系列", "DF系列", "DAP系列")


    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration comes before super.onCreate so the bus subscriptions exist before any
        // fragment is created or restored.
        Dispatcher.get().register(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)

        Timber.d("宽---" + ScreenUtils.getScreenWidth(this))
        Timber.d("高---" + ScreenUtils.getScreenHeight(this))

        // On recreation the fragment manager has already restored the fragments, so they are
        // looked up by the tags replaceFragment gave them instead of being created again; a
        // missing EnterFragment is replaced by a new one.
        if (savedInstanceState != null) {
            mTabPosition = savedInstanceState.getInt("TablePosition")
            Constants.mIconCalancedNum = savedInstanceState.getInt("iconNum")
            supportFragmentManager.findFragmentByTag("MainFragment")?.let { mMainFragment = it }
            mEnterFragment = supportFragmentManager.findFragmentByTag("EnterFragment") ?: EnterFragment()
        } else {
            initFragment()
        }

        // Attaches the tab listener and then builds the tabs; selecting tab mTabPosition while
        // building fires onTabSelected, which shows the first fragment.
        initTabLay()

        val deviceTypeTb: TextView = findViewById(R.id.device_type)
        deviceTypeTb.text = mDeviceTypeList[Constants.DEVICE_TYPE]
        deviceTypeTb.setOnClickListener { }

        val outChNumTb: TextView = findViewById(R.id.out_num)
        outChNumTb.text = "OUT数：8"
        // Opens a list popup of the output labels below the text view; choosing row position sets
        // the output count to position + 1 (row 0 gives 1 output), rebuilds the tabs and
        // broadcasts the new count.
        outChNumTb.setOnClickListener {
            var adapter = SysIconChooseAdapter(this, mOutNumList)
            // Declared before the listener so the listener can dismiss the popup it belongs to; it
            // is assigned before any row can be clicked.
            var mNormalPopup: QMUIPopup? = null
            val clickListen = AdapterView.OnItemClickListener { parent, view, position, id ->
                Constants.OUT_CH_NUM = position + 1
                outChNumTb.text = "OUT数：${Constants.OUT_CH_NUM}"
                setTitleCustomIcon(mTabLay)
                Dispatcher.get().post("OUT_NUM_CHANGE", (position+1).toString())
                mNormalPopup?.dismiss()
            }
            mNormalPopup = QMUIPopups.listPopup(this, outChNumTb.width, dp(100), adapter, clickListen)
                .animStyle(0)
                .preferredDirection(0)
                .shadow(false).bgColor(ContextCompat.getColor(outChNumTb.app, R.color.white)).onDismiss{
                }
            mNormalPopup.show(outChNumTb)
        }
        val inChNumTb: TextView = findViewById(R.id.in_num)
        inChNumTb.text = "IN数：4"
        // Same flow as the output popup, for inputs: row position sets IN_CH_NUM to position + 1,
        // which also shifts the indices of every output and GEQ tab.
        inChNumTb.setOnClickListener {
            var adapter = SysIconChooseAdapter(this, mInNumList)
            var mNormalPopup: QMUIPopup? = null
            val clickListen = AdapterView.OnItemClickListener { parent, view, position, id ->
                Constants.IN_CH_NUM = position + 1
                inChNumTb.text = "IN数：${Constants.IN_CH_NUM}"
                setTitleCustomIcon(mTabLay)
                Dispatcher.get().post("IN_NUM_CHANGE", (position+1).toString())
                mNormalPopup?.dismiss()
            }
            mNormalPopup = QMUIPopups.listPopup(this, inChNumTb.width, dp(100), adapter, clickListen)
                .animStyle(0)
                .preferredDirection(0)
                .shadow(false).bgColor(ContextCompat.getColor(inChNumTb.app, R.color.white)).onDismiss{
                }
            mNormalPopup.show(inChNumTb)
        }

        // The heartbeat timer is stopped before the transfer dialog opens, and sendBeatData
        // restarts it when BUS_IMPORT_SCENES arrives.
        mTransferTb.clickWithTrigger {
            ModelSelDialog(true, this, {
                releaseTimer()
                showTransfering()
            }).show()
        }
        mSaveTb.clickWithTrigger {
            ModelSelDialog(false, this, {}).show()
        }
        // Import, like transfer, stops the heartbeat and shows the importing dialog when the
        // import starts; importScenes later restarts the heartbeat and dismisses the dialog.
        mImportTb.clickWithTrigger {
            ImportDialog(this).apply {
                setOnStartImport {
                    releaseTimer()
                    showImporting()
                }
                show()
            }
        }
        mExportTb.clickWithTrigger {
            ExportDialog(this).show()
        }


        // Toggles: a connected session is closed and the button redrawn at once; otherwise
        // ConnectDialog asks for a connection way, and a null result starts nothing.
        mConnectBt.clickWithTrigger {
            if (MinaClientThread.instance.isConnect()) {
                MinaClientThread.instance.closeSession()
                refreshConnectUI()
            } else {
                ConnectDialog(this).apply {
                    show()
                    setConnectDeviceListener {connectWay->
                        if (connectWay != null) {
                            DXManagerData.INSTANCE.mConnectWay = connectWay
                            // The loading dialog stays up until wifiConnect, connectFail,
                            // importScenes or wifiDisconnect cancels it.
                            ThreadUtils.asynQueue(MinaClientThread.instance)
                            showLoading()
                        }
                    }
                }
            }
        }

        // The privacy dialog is only shown from onStart; declining finishes the activity, and
        // accepting stores a non-empty first-run flag so it is not shown again.
        mPrivacyDialog = PrivacyAlertDialog(this, object: PrivacyListener {
            override fun onClickUserService() {
                startPrivacyActivity(true)
            }

            override fun onClickPrivacyPolicy() {
                startPrivacyActivity(false)
            }

            override fun onCancel() {
                finish()
            }

            override fun onOk() {
                SPUtils.put(this@MainActivity, Constants.SP_IS_FIRST, "NoFirst")
            }
        })
        findViewById<TextView>(R.id.service_text).clickWithTrigger {
            startPrivacyActivity(true)
        }
        findViewById<TextView>(R.id.privacy_text).clickWithTrigger {
            startPrivacyActivity(false)
        }
    }

    override fun onStart() {
        super.onStart()
        // An empty stored value means the user has not accepted yet; any non-empty value, such as
        // the NoFirst written by onOk, skips the dialog.
        val isFirst: String = SPUtils.get(this, Constants.SP_IS_FIRST, "").toString()
        if (isFirst.length == 0) {
            // onStart runs again each time the activity returns to the foreground, so this check
            // keeps the dialog from being shown twice.
            if (!mPrivacyDialog.isShowing) {
                mPrivacyDialog.show()
            }
        }
    }

    /**
     * The Type extra tells PrivacyActivity which text to show: true for the user service terms and
     * false for the privacy policy.
     */
    fun startPrivacyActivity(isService: Boolean) {
        val intent = Intent(this, PrivacyActivity::class.java)
        intent.putExtra("Type", isService)
        startActivity(intent)
    }

    fun showLoading() {
        cancelLoading()
        mLoading = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.connecting_str))
            .create()
        mLoading?.show()
    }

    /**
     * When not connected it only shows a toast and no dialog, although the caller has already
     * stopped the heartbeat timer.
     */
    fun showImporting() {
        cancelLoading()
        if (!MinaClientThread.instance.isConnect()) {
            toast(this, app.getString(R.string.connection_status_nor_str))
            return
        }
        mLoading = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.importing_str))
            .create()
        mLoading?.show()
    }

    /**
     * Same checks as showImporting, with the transferring text.
     */
    fun showTransfering() {
        cancelLoading()
        if (!MinaClientThread.instance.isConnect()) {
            toast(this, app.getString(R.string.connection_status_nor_str))
            return
        }
        mLoading = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.transfering_str))
            .create()
        mLoading?.show()
    }

    /**
     * Only cancels a dialog that is showing; the reference is kept and overwritten by the next
     * show method.
     */
    private fun cancelLoading() {
        if (mLoading != null && mLoading!!.isShowing) {
            mLoading!!.cancel()
        }
    }



    /**
     * WiFi断开连接
     */
    @Subscribe(
        tags = [Tag("wifi_disconnect")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Clears the connection state: dialog, heartbeat timer, button, DEVICE_ID, lamp list and the
     * device version label, then notifies heartbeat listeners on the bus.
     */
    fun wifiDisconnect(bs:ByteArray){
        cancelLoading()
        releaseTimer()
        refreshConnectUI()
        Constants.DEVICE_ID = 0
        DXManagerData.INSTANCE.resetLampList()
        Dispatcher.get().post("bus_heartbeat_package",  "...")

        findViewById<TextView>(R.id.device_type_str).text = ""

        toast(this, getString(R.string.disconnect_str))
    }

    /**
     * 启动延迟检测，超时未收到连接通知则按连接失败处理
     */
    @Subscribe(
        tags = [Tag("bus_check_in_out_data")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Each event restarts the 3000 ms window instead of queueing a second timeout, so only the
     * latest request can end in connectFail.
     */
    fun checkInOutData(s:String){
        Timber.d("开始发送延迟检测")

        if (mHandler.hasMessages(CHECK_IN_OUT_DATA)) {
            mHandler.removeMessages(CHECK_IN_OUT_DATA)
        }
        mHandler.sendEmptyMessageDelayed(CHECK_IN_OUT_DATA, 3000)
    }

    /**
     * 连接失败
     */
    @Subscribe(
        tags = [Tag("bus_connect_wifi_fail")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Runs on a bus failure event or from MyHandler after the timeout, so it must tolerate an
     * empty payload; the payload is not read.
     */
    fun connectFail(bs:ByteArray){

        // The session is closed before refreshConnectUI so the button shows the disconnected state.
        MinaClientThread.instance.closeSession()
        cancelLoading()
        releaseTimer()
        refreshConnectUI()
        DXManagerData.INSTANCE.resetLampList()
        Dispatcher.get().post("bus_heartbeat_package", "...")

        toast(this, "连接失败")
    }

    @Subscribe(
        tags = [Tag("bus_wifi_connect")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Removing the pending timeout comes first, so the 3000 ms check cannot call connectFail after
     * a successful connection.
     */
    fun wifiConnect(str:String){
        Timber.i("设备已连接通知-》 ")
        if (mHandler.hasMessages(CHECK_IN_OUT_DATA)) {
            mHandler.removeMessages(CHECK_IN_OUT_DATA)
        }
        mConnectBt.isSelected = true
        findViewById<TextView>(R.id.device_type_str).text = DXManagerData.INSTANCE.mSysDevice.mDeviceTypeVersion.toString()
        // Applies the product's channel counts and rebuilds the tabs before the heartbeat starts
        // and the loading dialog closes.
        changeDeviceType()
        // Starts heartbeats right away and then every 2000 ms until releaseTimer runs.
        sendBeatData()
        cancelLoading()
        refreshConnectUI()
        DXManagerData.INSTANCE.resetLampList()
    }

    @Subscribe(
        tags = [Tag("BUS_IMPORT_SCENES")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Any value other than the exact string true counts as a failure, but the heartbeat restarts
     * and the dialog closes in both cases.
     */
    fun importScenes(isSuccessful: String){
        if (isSuccessful != "true") {
            toast(this, getString(R.string.import_failed_str), true)
        }
        sendBeatData()
        cancelLoading()
    }

    /**
     * Chooses the button text, the model label and the button's selected state from the live
     * session state, not from the last event seen.
     */
    private fun refreshConnectUI() {
        if (MinaClientThread.instance.isConnect()) {
            mConnectBt.text = getString(R.string.connection_status_str)
            val deviceName = DXManagerData.INSTANCE.mSysDevice.getCurrentModelName()
            findViewById<TextView>(R.id.model_name).text = getString(R.string.program_name_str) + deviceName
            mConnectBt.isSelected = true
        } else {
            mConnectBt.text = getString(R.string.connection_status_nor_str)
            findViewById<TextView>(R.id.model_name).text = getString(R.string.program_name_str)
            mConnectBt.isSelected = false
        }
    }

    /**
     * 发送心跳包
     */
    var timer: Timer? = Timer()
    var task: TimerTask? = null
    /**
     * Because releaseTimer runs first and nulls both fields, a new Timer and TimerTask are always
     * created here; a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private fun sendBeatData() {
        releaseTimer()
        if (timer == null) {
            timer = Timer()
        }
        if (task == null) {
            task = object : TimerTask() {
                override fun run() {
                    try {
                        // Exceptions are caught inside run because an uncaught exception would end
                        // the Timer's thread and stop all later heartbeats.
                        DXManagerData.INSTANCE.MSG_OBJ.sendHeartbeat()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        if (timer != null) {
            // A delay of 0 sends the first heartbeat at once, then one every 2000 ms on the
            // Timer's background thread.
            timer!!.schedule(task, 0, 2000L)
        }
    }
    /**
     * Safe to call repeatedly or when nothing is scheduled, because every step checks for null;
     * after it returns, both fields are null.
     */
    fun releaseTimer() {
        task?.cancel()
        task = null
        timer?.purge()
        timer?.cancel()
        timer = null
    }


    private fun initTabLay() {
        // Clearing first keeps repeated calls, such as the one from changeDeviceType, from
        // stacking several listeners on the same strip.
        mTabLay.clearOnTabSelectedListeners()
        mTabLay.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val title: TextView? = tab.view.findViewById(R.id.tab_item_title)
                title?.let {
                    it.setTextColor(ContextCompat.getColor(it.app,R.color.white))
                    it.setBackgroundResource(R.drawable.button_bg_sel)
                }
                mTabPosition = mTabLay.selectedTabPosition

                if (mTabPosition == 0) {
                    replaceFragment(mMainFragment)
                } else if (mTabPosition in 1..Constants.IN_CH_NUM) {
                    // The event is posted sticky so EnterFragment receives the channel even if it
                    // registers with EventBus after this post, as when it is added for the first
                    // time.
                    EventBus.getDefault().postSticky(ChEventBean().apply { mCh = mTabPosition - 1
                        mChType = ChType.IN_CH
                    })
                    replaceFragment(mEnterFragment)
                } else if (mTabPosition in (Constants.IN_CH_NUM + 1)..(Constants.IN_CH_NUM + Constants.OUT_CH_NUM)) {
                    EventBus.getDefault().postSticky(ChEventBean().apply { mCh = mTabPosition - 1 - Constants.IN_CH_NUM
                        mChType = ChType.OUT_CH
                    })
                    replaceFragment(mEnterFragment)
                } else {
                    EventBus.getDefault().postSticky(ChEventBean().apply { mCh = mTabPosition - 1 - Constants.IN_CH_NUM - Constants.OUT_CH_NUM
                        mChType = ChType.IN_CH_GEQ
                    })
                    replaceFragment(mEnterFragment)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.view.findViewById<TextView>(R.id.tab_item_title)?.setBackgroundResource(R.drawable.button_bg_nor)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        setTitleCustomIcon(mTabLay)
    }

    // 按产品型号设置输入、输出和GEQ通道数
    private fun changeDeviceType() {
        // The flag is cleared at the end, so later connections leave the counts and tabs alone
        // until it is set to true again.
        if (!Constants.IS_REFRESH_MAIN_UI) return
        mTabPosition = 0

        // Sets the GEQ, input and output counts for the reported product. For an unlisted product
        // the counts stay unchanged, but the counts are still broadcast and the tabs still
        // rebuilt.
        when (Constants.PRODUCT) {
            DataConstant.PRODUCT_TYPE_DX -> {
                Constants.mIconCalancedNum = 0
                Constants.IN_CH_NUM = 4
                Constants.OUT_CH_NUM = 8
            }
            DataConstant.PRODUCT_TYPE_DX2004 -> {
                Constants.mIconCalancedNum = 0
                Constants.IN_CH_NUM = 2
                Constants.OUT_CH_NUM = 4
            }
            DataConstant.PRODUCT_TYPE_DX2006 -> {
                Constants.mIconCalancedNum = 0
                Constants.IN_CH_NUM = 2
                Constants.OUT_CH_NUM = 6
            }
            DataConstant.PRODUCT_TYPE_DX3006 -> {
                Constants.mIconCalancedNum = 0
                Constants.IN_CH_NUM = 3
                Constants.OUT_CH_NUM = 6
            }
            DataConstant.PRODUCT_TYPE_DX4006 -> {
                Constants.mIconCalancedNum = 0
                Constants.IN_CH_NUM = 4
                Constants.OUT_CH_NUM = 6
            }
            DataConstant.PRODUCT_TYPE_CP4008,DataConstant.PRODUCT_TYPE_DAP -> {
                Constants.mIconCalancedNum = 4
                Constants.IN_CH_NUM = 4
                Constants.OUT_CH_NUM = 8
            }
            DataConstant.PRODUCT_TYPE_DAP4006 -> {
                Constants.mIconCalancedNum = 4
                Constants.IN_CH_NUM = 4
                Constants.OUT_CH_NUM = 6
            }
            DataConstant.PRODUCT_TYPE_CP3006 -> {
                Constants.mIconCalancedNum = 3
                Constants.IN_CH_NUM = 3
                Constants.OUT_CH_NUM = 6
            }
            DataConstant.PRODUCT_TYPE_DAP2006 -> {
                Constants.mIconCalancedNum = 2
                Constants.IN_CH_NUM = 2
                Constants.OUT_CH_NUM = 6
            }
            DataConstant.PRODUCT_TYPE_CP2004,DataConstant.PRODUCT_TYPE_DAP2004 -> {
                Constants.mIconCalancedNum = 2
                Constants.IN_CH_NUM = 2
                Constants.OUT_CH_NUM = 4
            }
            else -> {

            }
        }
        // Listeners get the counts as strings, in the same form the manual popups post.
        Dispatcher.get().post("IN_NUM_CHANGE", Constants.IN_CH_NUM.toString())
        Dispatcher.get().post("OUT_NUM_CHANGE", Constants.OUT_CH_NUM.toString())

        setTitleCustomIcon(mTabLay)
        initTabLay()

        Constants.IS_REFRESH_MAIN_UI = false
    }

    private fun setTitleCustomIcon(tabView: TabLayout) {
        tabView.removeAllTabs()
        // The loop below runs from 0 to sumInt inclusive, giving sumInt + 1 tabs, one extra for
        // home; with 4 inputs, 8 outputs and 4 GEQ that is 17 tabs.
        val sumInt = Constants.IN_CH_NUM + Constants.OUT_CH_NUM + Constants.mIconCalancedNum
        for (i in 0..sumInt) {
            var text: String? = null
            val view: View = LayoutInflater.from(this).inflate(R.layout.tab_item, tabView, false)
            when (i) {
                0 -> {
                    text = getString(R.string.home_str)
                }

                in 1..Constants.IN_CH_NUM -> {
                    text = mInNumList[i-1]
                }
                in Constants.IN_CH_NUM+1..Constants.IN_CH_NUM+Constants.OUT_CH_NUM -> {
                    text = mOutNumList[i-1-Constants.IN_CH_NUM]
                }
                in Constants.IN_CH_NUM+Constants.OUT_CH_NUM+1..(Constants.IN_CH_NUM+Constants.OUT_CH_NUM+Constants.mIconCalancedNum) -> {
                    text = mIconCalancedList[i-1-(Constants.IN_CH_NUM+Constants.OUT_CH_NUM)]
                }
            }
            view.findViewById<TextView>(R.id.tab_item_title).text = text
            val tab = tabView.newTab()
            tab.customView = view
            // Only the tab at mTabPosition is selected while adding, which fires onTabSelected for
            // it. If mTabPosition is past the new last tab, no tab is selected.
            tabView.addTab(tab, i == mTabPosition)
        }
    }

    private fun initFragment() {
        mMainFragment = MainFragment()
        mEnterFragment = EnterFragment()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the selected tab and the GEQ count are saved; onCreate reads them back under the
        // same keys.
        outState.putInt("TablePosition", mTabLay.selectedTabPosition)
        outState.putInt("iconNum", Constants.mIconCalancedNum)
    }

    /**
     * Fragments are hidden and shown instead of replaced, so each keeps its views and state. The
     * tag given on the first add is the one onCreate looks up after recreation.
     */
    private fun replaceFragment(fragment: Fragment, isToBack: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction()
        if (fragment.isAdded) {
            mCurrentFra?.let { transaction.hide(it) }
            transaction.show(fragment)
        } else {
            mCurrentFra?.let { transaction.hide(it) }
            transaction.add(R.id.main_fra, fragment, if (fragment is MainFragment) "MainFragment" else "EnterFragment")
        }

        mCurrentFra = fragment

        // No caller here passes true, so these switches are never added to the back stack.
        if (isToBack) {
            transaction.addToBackStack(fragment.tag)
        }
        transaction.commit()
    }

    override fun onBackPressed() {
        // Two presses within 2000 ms end the process. For example, a press at 1500 ms after the
        // last toast exits, while one at 2500 ms shows the toast again and resets the clock.
        val exit: Long = System.currentTimeMillis()
        if (exit - mExitTime <=2000) {
            finish()
            exitProcess(0)
        } else {
            Toast.makeText(this, getString(R.string.tap_again_to_exit), Toast.LENGTH_SHORT).show()
            mExitTime = exit
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending timeout message would otherwise call connectFail on this activity after it is
        // gone.
        if (mHandler.hasMessages(CHECK_IN_OUT_DATA)) {
            mHandler.removeMessages(CHECK_IN_OUT_DATA)
        }
        mUDPDiscovery.stopSearch()
        Dispatcher.get().unregister(this)
        releaseTimer()
        cancelLoading()
        // Closes the connection session when the activity is destroyed, so none stays open after
        // this screen is gone.
        MinaClientThread.instance.closeSession()
    }
}
