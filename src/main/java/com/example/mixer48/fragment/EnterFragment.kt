/*
 * Drives a channel-editing screen in which an EQ curve view and seven helper panels (parametric
 * EQ, high/low cut, FIR, gain/polarity, delay, noise gate, compressor) edit one channel at a time.
 * Each panel's callbacks write values into the channel data held by DXManagerData, send them
 * through MSG_OBJ, and then call upDataLink for the selected channel. The channel type and index
 * come from a sticky ChEventBean. Wi-Fi and scene-import bus tags cause a full redraw from stored
 * data. Bus registration happens in onStart and is undone in onStop, so events arrive only while
 * the fragment is started.
 */
package com.example.mixer48.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import com.byteamaze.kotlinkit.dispatcher.Dispatcher
import com.byteamaze.kotlinkit.extension.getApp
import com.example.hmdevice8080.common.Constants
import com.example.mixer48.R
import com.example.mixer48.bean.ChEventBean
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.comunicate.dxbean.OutPutData
import com.example.mixer48.helper.CompressorHelper
import com.example.mixer48.helper.DelayHelper
import com.example.mixer48.helper.FirHelper
import com.example.mixer48.helper.GainPolarityHelper
import com.example.mixer48.helper.HighLowHelper
import com.example.mixer48.helper.NoiseGateHelper
import com.example.mixer48.helper.PEQHelper
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.oscilloscope.DefData
import com.example.mixer48.oscilloscope.EQSurfaceView
import com.example.mixer48.oscilloscope.EqParam
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * CH_TYPE and SEL_CH are the only record of which channel is being edited, and every save and send
 * below reads them rather than taking a channel argument.
 */
class EnterFragment() : Fragment() {

    /**
     * Bound by ButterKnife in onCreateView, and passed into three helper constructors, so it must
     * be bound before those helpers are built.
     */
    @BindView(R.id.sbq_view)
    lateinit var mEQView: EQSurfaceView
    /**
     * This is assigned in the surface change callback, which changCh and changSelEQ also call, so
     * it follows the channel and band shown. While it is null the frequency, Q and gain listeners
     * only redraw.
     */
    var currentEqParam: EqParam? = null

    /**
     * All helpers are created in onCreateView; touching them earlier throws because they are
     * lateinit.
     */
    private lateinit var mPeqHelper: PEQHelper
    private lateinit var mDelayHelper: DelayHelper
    private lateinit var mNoiseGateHelper: NoiseGateHelper
    private lateinit var mGainPolarityHelper: GainPolarityHelper
    private lateinit var mFirHelper: FirHelper
    private lateinit var mCompressorHelper: CompressorHelper
    internal lateinit var mHighLowHelper: HighLowHelper

    /**
     * Set only by onEvent; it selects which DefData filter array is shown and which DXManagerData
     * record is written.
     */
    var CH_TYPE: ChType = ChType.IN_CH
    /**
     * Index into the DefData filter arrays and the channel records; onEvent gives indices 0 to 7
     * their own curve colour.
     */
    var SEL_CH: Int = 0

    /**
     * With the sticky ChEventBean subscription, registering here replays the last channel
     * selection, and onEvent runs once the views from onCreateView already exist.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        Dispatcher.get().register(this)
    }

    /**
     * The order matters: inflate, bind, build helpers, then initView, which assigns callbacks on
     * helpers that must already exist.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_enter, container, false)
        // Must come before the helper constructors, because HighLowHelper, FirHelper and PEQHelper
        // are handed mEQView.
        ButterKnife.bind(this, view)
        mCompressorHelper = CompressorHelper(view.findViewById(R.id.compressor_include))
        mHighLowHelper = HighLowHelper(view.findViewById(R.id.high_low_include), requireContext(), mEQView)
        mFirHelper = FirHelper(view.findViewById(R.id.fir_include), requireContext(), mEQView)
        mNoiseGateHelper = NoiseGateHelper(view.findViewById(R.id.noise_gate_include))
        mPeqHelper = PEQHelper(view.findViewById(R.id.peq_include), requireContext(), mEQView)
        mDelayHelper = DelayHelper(view.findViewById(R.id.delay_include))
        mGainPolarityHelper = GainPolarityHelper(view.findViewById(R.id.zy_jx_include))
        // initView only sets callbacks; it sends nothing.
        initView()
        initListener()
        return view
    }

    private fun initListener() {}

    private fun initView() {
        /** 切换选中EQ按钮 */
        mPeqHelper.OnEqChangeClick = {
            mEQView.nCurEQ++
            // 不同机型的EQ段数不同
            val product = Constants.PRODUCT
            if (product == DataConstant.PRODUCT_TYPE_CP4008 || product == DataConstant.PRODUCT_TYPE_CP3006
                || product == DataConstant.PRODUCT_TYPE_CP2004 || product == DataConstant.PRODUCT_TYPE_DAP2004
                || product == DataConstant.PRODUCT_TYPE_DAP2006 || product == DataConstant.PRODUCT_TYPE_DAP4006
                || product == DataConstant.PRODUCT_TYPE_DAP
            ) {
                // The band index wraps around. For the CP/DAP product group on IN_CH or OUT_CH,
                // band 9 steps to 10 and resets to 0. Other channel types wrap at 31, and the DX
                // group wraps at 8 whatever the type. Any other product does no wrapping here.
                if (CH_TYPE == ChType.IN_CH || CH_TYPE == ChType.OUT_CH) {
                    if (mEQView.nCurEQ >= 10) {
                        mEQView.nCurEQ = 0
                    }
                } else {
                    if (mEQView.nCurEQ >= 31) {
                        mEQView.nCurEQ = 0
                    }
                }
            } else if (product == DataConstant.PRODUCT_TYPE_DX || product == DataConstant.PRODUCT_TYPE_DX2004
                || product == DataConstant.PRODUCT_TYPE_DX2006 || product == DataConstant.PRODUCT_TYPE_DX3006
                || product == DataConstant.PRODUCT_TYPE_DX4006) {
                if (mEQView.nCurEQ >= 8) {
                    mEQView.nCurEQ = 0
                }
            }
            mEQView.changSelEQ(mEQView.nCurEQ)
        }

        /** 切换频率选项 回调 */
        mPeqHelper.OnFrequencyListener = { s: Short ->
            currentEqParam?.freq = s
            mEQView.refreshSingleEq()
        }

        /** 切换Q值 回调 */
        mPeqHelper.OnQValueListener = { s: Short ->
            currentEqParam?.setQ(s)
            mEQView.refreshSingleEq()
        }

        /** 切换GAIN增益值 回调 */
        mPeqHelper.OnGainListener = { s: Short ->
            currentEqParam?.gain = s
            mEQView.refreshSingleEq()
            if (currentEqParam?.gettingShfDbIsOpen() == true && currentEqParam?.gain != 200.toShort()) {
                // A gain other than 200 turns the flag off on this band, and the panel is redrawn
                // so its switch matches.
                currentEqParam!!.settingShfDbIsOpen(false, false)
                mPeqHelper.refreshData(mEQView.currentEqParam, CH_TYPE)
            }
        }

        /** 点击 平衡 回调 */
        mPeqHelper.OnBalancedGainListener = { balancedState: Boolean ->
            currentEqParam?.settingShfDbIsOpen(balancedState, true)
            mEQView.refreshSingleEq()

            //对图形控件发送原始数据
            mPeqHelper.refreshData(mEQView.currentEqParam, CH_TYPE)
            saveSendPublicEQData()
        }

        /** 点击 旁路 回调 */
        mPeqHelper.OnBypassListener = { bypass: Boolean ->
            setCurFilterAllEqBalanced(bypass)
        }

        /** 点击 重置 回调 */
        mPeqHelper.OnResetListener = { resetCurChAllEqSendData() }

        /** EQ相关参数改变 回调 */
        mPeqHelper.OnParameterChange = { type, q, gain ->
            currentEqParam?.type = type
            if (q != null) {
                // Type is always applied, while Q and gain change only when supplied; the band is
                // then redrawn and sent.
                currentEqParam?.setQ(q)
            }
            if (gain != null) {
                currentEqParam?.gain = gain
            }
            mEQView.refreshSingleEq()
            saveSendPublicEQData()
        }

        /** send按钮是否开启 */
        mPeqHelper.OnSendDataListener = {
            saveSendPublicEQData()
        }

        //************************************** 高低切分频改变
        mHighLowHelper.onHighChangeListener = { freq: Short ->
            mEQView.setHpfFreq(
                freq
            )
        }
        // Both cut listeners only move the curve, and nothing is stored or sent until
        // onSendDataListener fires.
        mHighLowHelper.onLowChangeListener = { freq: Short -> mEQView.setLpfFreq(freq) }
        // Forwards whichever of frequency, type and slope the panel supplies; null fields are left
        // untouched by saveSendHpfLpfData.
        mHighLowHelper.onSendDataListener = { isHpf: Boolean, hl_freq: Short?, hl_type: Byte?, hl_oct: Byte? ->
            Timber.d("按钮分频高低通发送-------------$hl_freq $hl_type $hl_oct")
            saveSendHpfLpfData(
                isHpf,
                hl_freq,
                hl_type,
                hl_oct
            )
        }
        //************************************** 高低切分频改变完成

        //************************************** FIR FIR参数
        mFirHelper.onFreOrFirListener = { is_fir: Boolean ->
            mFirHelper.eqView.loadCurrentFilter().is_fir = is_fir
            val filterClass = mFirHelper.eqView.loadCurrentFilter()
            if (is_fir) {
                // Switching FIR adds or removes the FIR point on the current filter. The flag is
                // then stored as the last argument of saveChPolarAndDelayData, the cut panel is
                // refreshed, and the whole channel is sent as an output link update.
                filterClass.addFirEqParam()
            } else {
                filterClass.removeFirEqParam()
            }
            mFirHelper.eqView.UpdatePoint(SEL_CH)
            DXManagerData.INSTANCE.saveChPolarAndDelayData(
                CH_TYPE,
                SEL_CH,
                null,
                null,
                null,
                null,
                null,
                if (is_fir) 1 else 0
            )
            mHighLowHelper.refreshHighLowData(CH_TYPE, mEQView)
            val chPutData =
                DXManagerData.INSTANCE.getChPutData(CH_TYPE, SEL_CH)
            DXManagerData.INSTANCE.MSG_OBJ.sendInChannel(SEL_CH, chPutData)
            DXManagerData.INSTANCE.upDataLink(false, SEL_CH) {}
        }
        // Only stores the values and redraws; the panel sends them separately through
        // onFirSendDataListener.
        mFirHelper.onFirChangeListener = { is_thrush: Boolean?, fir_type: Byte?, left_line: Short?, right_line: Short?, win_type: Byte?, db_num: Byte? ->
            saveFirData(is_thrush, fir_type, left_line, right_line, win_type, db_num)
        }

        // Sends the FIR settings of the selected output channel as saved by saveFirData.
        mFirHelper.onFirSendDataListener = {
            sendFirData()
        }
        //************************************** FIR FIR结束

        /** 示波器滑动改变 回调 */
        mEQView.setOnStateChangeListener(object : EQSurfaceView.OnEQSurfaceChangedListener {
            // Runs while a point is dragged. It tracks the band under the finger and clears the
            // balance flag by the same gain-200 rule as the gain listener, but sends nothing until
            // the drag stops.
            override fun onEQSurfaceChange(view: View, eq: EqParam, eqPosition: Int) {
                currentEqParam = eq
                val shfDbIsOpen = eq.gettingShfDbIsOpen()
                if (shfDbIsOpen && eq.gain != 200.toShort()) {
                    currentEqParam!!.settingShfDbIsOpen(false, false)
                }
                mPeqHelper.refreshData(eq, CH_TYPE)
            }

            // The callback arguments are ignored; the data sent is taken from SEL_CH, CH_TYPE and
            // the view's current band.
            override fun onEQSurfaceStopChange(chType: ChType, curCh: Int, curEQ: Int, eq: EqParam) {
                saveSendPublicEQData()
            }
        })
        // A dragged cut point only changes frequency, so type and slope are passed as null and
        // stay unchanged.
        mEQView.setHpfLpfEQStopChangeListener { isHpf: Boolean, curCh: Int, param: EqParam ->
            Timber.d("示波器分频高低通发送--------------")
            saveSendHpfLpfData(isHpf, param.freq, null, null)
        }
        // Keeps the cut panel in step with the curve during the drag; storing happens in the stop
        // listener above.
        mEQView.setHpfLpfChangeListener { isHpf: Boolean, curCh: Int, param: EqParam ->
            mHighLowHelper.refreshHighLowData(
                CH_TYPE,
                mEQView
            )
        }

        /**
         * 极性和增益回调
         */
        mGainPolarityHelper.OnPolarityStopChange = { polarity: Byte?, mute: Byte?, gain: Short? ->
            Dispatcher.get().post("bus_gain_polarity_change", "bus_gain_polarity_change")
            saveSendPolarAndDelayData(
                polarity,
                mute,
                gain,
                null,
                null
            )
        }

        /** 延时回调 */
        mDelayHelper.onDelayStopChange = { delayValue: Short -> saveSendPolarAndDelayData(null, null, null, delayValue, null) }

        /** 噪声门回调 */
        mNoiseGateHelper.onNoiseGateStopChange = { isOpen: Byte ->
            saveSendPolarAndDelayData(
                null,
                null,
                null,
                null,
                isOpen
            )
        }

        /** 压缩器回调 */
        mCompressorHelper.OnCompressorStopChange = { isSel: Byte?, threshold: Short?, startTime: Byte?, releaseTime: Byte?, ratio: Byte? ->
            saveSendCompressorData(
                isSel,
                threshold,
                startTime,
                releaseTime,
                ratio
            )
        }

    }

    /**
     * @description 修改所有的变量
     */
    private fun saveFirData(
        isThrough: Boolean?,
        firType: Byte?,
        highFreq: Short?,
        lowFreq: Short?,
        windows: Byte?,
        attdB: Byte?
    ) {
        // Always works on the output record of SEL_CH, whatever CH_TYPE is. Each non-null argument
        // overwrites one field.
        val chPutData =
            DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, SEL_CH) as OutPutData
        if (isThrough != null) {
            chPutData.setFirThrough(isThrough)
        }
        if (firType != null) {
            chPutData.setFirType(firType)
        }
        if (highFreq != null) {
            chPutData.setHighFreq(highFreq)
        }
        if (lowFreq != null) {
            chPutData.setLowFreq(lowFreq)
        }
        if (windows != null) {
            chPutData.setWindowsType(windows)
        }
        if (attdB != null) {
            chPutData.setAttdB(attdB)
        }
        // The curve is redrawn from the stored record, not from the arguments, so fields passed as
        // null keep their earlier values on screen.
        mEQView.loadCurrentFilter()
            .UpDateFirPoint(
                chPutData.getFirType().toInt(),
                chPutData.getLowFreq().toInt(),
                chPutData.getHighFreq().toInt(),
                chPutData.getWindowsType().toInt(),
                chPutData.getFirIsThrough()
            )
        mEQView.UpdatePoint(SEL_CH)
    }

    /**
     * Sends the FIR block and the output link update, but does not save anything; values are
     * already in the record from saveFirData.
     */
    private fun sendFirData() {
        val chPutData =
            DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, SEL_CH) as OutPutData
        DXManagerData.INSTANCE.MSG_OBJ.sendDAPFir(SEL_CH, chPutData)
        DXManagerData.INSTANCE.upDataLink(false, SEL_CH) {}
    }

    /**
     * 点击重置
     */
    private fun resetCurChAllEqSendData() {
        // GEQ channels reset their balance-EQ data and its curve, while the other types reset the
        // normal EQ data. Both then refresh the curve data, reload the current band in the view
        // and send the whole channel.
        val channelData =
            DXManagerData.INSTANCE.getChPutData(CH_TYPE, SEL_CH)
        if (CH_TYPE === ChType.IN_CH_GEQ) {
            channelData.initInBalEqData()
            channelData.upDataInBalOscilloscopeData(SEL_CH)
        } else {
            channelData.initEqData()
        }
        //更新数据
        channelData.upDataOscilloscopeData(SEL_CH)
        mEQView.changSelEQ(mEQView.nCurEQ)
        DXManagerData.INSTANCE.MSG_OBJ.unpackSingleChData(CH_TYPE, SEL_CH)
        // The first argument is true for both input types and false for OUT_CH.
        DXManagerData.INSTANCE.upDataLink(
            CH_TYPE === ChType.IN_CH || CH_TYPE === ChType.IN_CH_GEQ,
            SEL_CH
        ) {}
    }

    /**
     * @description 全部均衡
     */
    fun setCurFilterAllEqBalanced(isOpen: Boolean) {
        // Applies the balance flag to the first count bands. Example: a DX product on OUT_CH gives
        // 8, a non-DX product on IN_CH gives 10, and IN_CH_GEQ keeps 31. Each of these is capped
        // by filterSize, so a filter of 5 bands yields 5, and the count > 0 check stops an empty
        // filter from running the do-while.
        val currentFilter = mEQView.loadCurrentFilter()
        var count = 31
        // The DX test here uses Constants.productIsDX, while OnEqChangeClick compares
        // Constants.PRODUCT against explicit product lists.
        if (Constants.productIsDX) {
            if (CH_TYPE === ChType.IN_CH || CH_TYPE === ChType.OUT_CH) count = 8
        } else {
            if (CH_TYPE === ChType.IN_CH || CH_TYPE === ChType.OUT_CH) count = 10
        }
        count = Math.min(currentFilter.filterSize, count)
        if (count > 0) {
            var n = 0
            do {
                val eq = currentFilter.getFilter(n)
                eq.settingShfDbIsOpen(isOpen, true)
                DXManagerData.INSTANCE.saveEqPublicEQData(
                    SEL_CH,
                    n,
                    CH_TYPE,
                    eq
                )
                currentFilter.UpdatePoint(n)
                n++
            } while (n < count)
        }
        // Each band is saved locally inside the loop, but only one whole-channel send follows it.
        mEQView.changSelEQ(mEQView.nCurEQ)
        DXManagerData.INSTANCE.MSG_OBJ.unpackSingleChData(CH_TYPE, SEL_CH)
        DXManagerData.INSTANCE.upDataLink(
            CH_TYPE === ChType.IN_CH || CH_TYPE === ChType.IN_CH_GEQ,
            SEL_CH
        ) {}
    }

    /**
     * @description 保存并且发送 极性和延时更改数据 记录当前通道当前极性类型
     */
    private fun saveSendPolarAndDelayData(
        polarity: Byte?,
        mute: Byte?,
        gain: Short?,
        delayValue: Short?,
        isGate: Byte?
    ) {
        // Shared by the polarity, delay, noise-gate and FIR-toggle paths; each caller fills only
        // its own arguments and passes null for the rest.
        DXManagerData.INSTANCE
            .saveChPolarAndDelayData(
                CH_TYPE,
                SEL_CH,
                polarity,
                mute,
                gain,
                delayValue,
                isGate
            );
        val chPutData = DXManagerData.INSTANCE.getChPutData(CH_TYPE, SEL_CH);
        // Sends the complete channel record, not just the changed field.
        DXManagerData.INSTANCE.MSG_OBJ.sendInChannel(SEL_CH, chPutData);

        DXManagerData.INSTANCE.upDataLink(
            CH_TYPE === ChType.IN_CH || CH_TYPE === ChType.IN_CH_GEQ,
            SEL_CH
        ) {}
    }

    /**
     * @description 保存并且发送 压缩器数据
     */
    private fun saveSendCompressorData(
        isSel: Byte?,
        threshold: Short?,
        startTime: Byte?,
        releaseTime: Byte?,
        ratio: Byte?
    ) {
        // Only output channels carry a compressor here; for other channel types the call stores
        // and sends nothing.
        when (CH_TYPE) {
            ChType.OUT_CH -> {
                val channelData =
                    DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, SEL_CH)
                if (isSel != null) {
                    // Each non-null argument overwrites its compressor field on the output record,
                    // and null keeps the stored value.
                    channelData.mLimEn = isSel
                }
                if (threshold != null) {
                    channelData.mLimT = threshold
                }
                if (startTime != null) {
                    channelData.mLimA = startTime
                }
                if (releaseTime != null) {
                    channelData.mLimR = releaseTime
                }
                if (ratio != null) {
                    channelData.mLimRa = ratio
                }
                // Sends only the compressor block of the output channel, followed by an output
                // link update.
                DXManagerData.INSTANCE.MSG_OBJ.sendOutCompressorData(SEL_CH)
                DXManagerData.INSTANCE.upDataLink(false, SEL_CH) {}
            }
            else -> {
            }
        }
    }

    /**
     * @description 保存并且发送 高低切dat
     */
    private fun saveSendHpfLpfData(
        isHpf: Boolean,
        freq: Short?,
        type: Byte?,
        slope: Byte?
    ) {
        // Cut data is always read from the output record of SEL_CH. In it xover[0] holds the
        // high-pass settings and xover[1] the low-pass ones.
        val channelData = DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, SEL_CH);
        // If the record is not OutPutData nothing is stored, but the unpack and link update below
        // still run.
        if (channelData is OutPutData) {
            if (isHpf) {
                if (freq != null) {
                    channelData.xover[0].hl_freq = freq;
                }
                if (type != null) {
                    channelData.xover[0].hl_type = type;
                    // Type and slope go to the view in separate calls, with -1 passed in the slot
                    // that is not being set.
                    mEQView.setHpfTypeOrOct(type, -1);
                }
                if (slope != null) {
                    channelData.xover[0].hl_oct = slope;
                    mEQView.setHpfTypeOrOct(-1, slope);
                }
            } else if (!isHpf) {
                if (freq != null) {
                    channelData.xover[1].hl_freq = freq;
                }
                if (type != null) {
                    channelData.xover[1].hl_type = type;
                    mEQView.setLpfTypeOrOct(type, -1);
                }
                if (slope != null) {
                    channelData.xover[1].hl_oct = slope;
                    mEQView.setLpfTypeOrOct(-1, slope);
                }
            }
        }
        // Sends the crossover block whether or not any field changed.
        DXManagerData.INSTANCE.MSG_OBJ.unpackOutXoverData(SEL_CH);
        DXManagerData.INSTANCE.upDataLink(false, SEL_CH) {}
    }

    /**
     * Sticky, so the last ChEventBean posted is delivered at once when onStart registers. The
     * curve colour changes only for channels 0 to 7; other indices keep the previous colour.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(bean: ChEventBean) {
        Timber.d("点击的通道类型 " + bean.mChType + "  通道是 " + bean.mCh)
        SEL_CH = bean.mCh
        when (SEL_CH) {
            0 -> mEQView.setCurveColor(Color.GREEN)   //绿色
            1 -> mEQView.setCurveColor(Color.YELLOW)   //黄色
            2 -> mEQView.setCurveColor(Color.BLUE)//蓝色
            3 -> mEQView.setCurveColor(Color.RED)//红色
            4 -> mEQView.setCurveColor(ContextCompat.getColor(getApp(this), R.color.teal_200))
            5 -> mEQView.setCurveColor(ContextCompat.getColor(getApp(this), R.color.teal_300))
            6 -> mEQView.setCurveColor(ContextCompat.getColor(getApp(this), R.color.routing_point_sel))
            7 -> mEQView.setCurveColor(ContextCompat.getColor(getApp(this), R.color.purple_200))
            else -> {
            }
        }
        // The type must be set before the filter lookup and the helper refreshes below, which all
        // read CH_TYPE.
        CH_TYPE = bean.mChType
        val filter = when (CH_TYPE) {
            ChType.IN_CH -> DefData.InFilter[SEL_CH]
            ChType.OUT_CH -> DefData.OutFilter[SEL_CH]
            ChType.IN_CH_GEQ -> DefData.InBalFilter[SEL_CH]
        }
        // changCh fires the surface callback, which updates currentEqParam before the PEQ panel is
        // refreshed from mEQView.currentEqParam.
        mEQView.changCh(CH_TYPE, SEL_CH, filter)
        mPeqHelper.refreshData(mEQView.currentEqParam, CH_TYPE)
        mCompressorHelper.refreshData(CH_TYPE, SEL_CH)
        mHighLowHelper.refreshHighLowData(CH_TYPE, mEQView)
        mFirHelper.refreshFirHelper(CH_TYPE)
        mGainPolarityHelper.refreshData(CH_TYPE, SEL_CH)
        mDelayHelper.refreshData(CH_TYPE, SEL_CH)
        mNoiseGateHelper.refreshData(CH_TYPE, SEL_CH)

    }

    /**
     * The payload is ignored; the event only triggers a redraw from stored data.
     */
    @com.hwangjr.rxbus.annotation.Subscribe(tags = [Tag("bus_wifi_connect")], thread = EventThread.MAIN_THREAD)
    fun wifiConnect(payload: String) {
        refreshUIAll()
    }

    /**
     * The string argument is not checked, so a redraw happens for any payload.
     */
    @com.hwangjr.rxbus.annotation.Subscribe(tags = [Tag("BUS_IMPORT_SCENES")], thread = EventThread.MAIN_THREAD)
    fun importScenes(isSuccessful: String) {
        refreshUIAll()
    }

    /**
     * Does the same reload as onEvent but keeps the current channel, type and curve colour.
     */
    private fun refreshUIAll() {
        val filter = when (CH_TYPE) {
            ChType.IN_CH -> DefData.InFilter[SEL_CH]
            ChType.OUT_CH -> DefData.OutFilter[SEL_CH]
            ChType.IN_CH_GEQ -> DefData.InBalFilter[SEL_CH]
        }
        mEQView.changCh(CH_TYPE, SEL_CH, filter)
        mPeqHelper.refreshData(mEQView.currentEqParam, CH_TYPE)

        mHighLowHelper.refreshHighLowData(CH_TYPE, mEQView)
        mFirHelper.refreshFirHelper(CH_TYPE)
        mGainPolarityHelper.refreshData(CH_TYPE, SEL_CH)
        mDelayHelper.refreshData(CH_TYPE, SEL_CH)
        mNoiseGateHelper.refreshData(CH_TYPE, SEL_CH)
        mCompressorHelper.refreshData(CH_TYPE, SEL_CH)
    }

    /**
     * Saves and sends only the band at mEQView.nCurEQ, using the view's current parameters rather
     * than the fragment's currentEqParam. The GEQ type uses its own unpack call and the other
     * types share one.
     */
    fun saveSendPublicEQData() {
        DXManagerData.INSTANCE.saveEqPublicEQData(
            SEL_CH,
            mEQView.nCurEQ,
            CH_TYPE,
            mEQView.currentEqParam
        )
        val channelData =
            DXManagerData.INSTANCE.getChPutData(CH_TYPE, SEL_CH)
        if (CH_TYPE === ChType.IN_CH_GEQ) {
            DXManagerData.INSTANCE.MSG_OBJ.unpackDAPInChGeqData(SEL_CH, mEQView.nCurEQ, channelData)
        } else {
            DXManagerData.INSTANCE.MSG_OBJ.unpackInOrOutEQData(SEL_CH, mEQView.nCurEQ, channelData)
        }
        DXManagerData.INSTANCE.upDataLink(
            CH_TYPE === ChType.IN_CH || CH_TYPE === ChType.IN_CH_GEQ,
            SEL_CH
        ) {}
    }

    /**
     * Undoes the onStart registrations, so events sent while the fragment is stopped do not reach
     * it; the sticky channel event is replayed on the next onStart.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        Dispatcher.get().unregister(this)
    }
}
