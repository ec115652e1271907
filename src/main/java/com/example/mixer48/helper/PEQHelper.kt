/*
 * Binds a parametric EQ panel's views to one EQ band: frequency, Q and gain sliders with step
 * buttons, a filter-type picker, a 0 dB compare toggle, bypass and reset. refreshData pushes an
 * EqParam and channel type into the controls and decides which of them are usable. User edits flow
 * out only through the nullable callback properties, each slider reporting its raw value on every
 * change and OnSendDataListener firing when a drag ends or a step button is tapped. The four
 * enable flags are the shared state: refreshData sets them per channel type, then
 * accordingParameterRefreshUI narrows them per filter type.
 */
package com.example.mixer48.helper

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.byteamaze.kotlinkit.extension.getApp
import com.example.hmdevice8080.common.Constants
import com.example.mixer48.R
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.managers.ChType
import com.example.mixer48.oscilloscope.DefData
import com.example.mixer48.oscilloscope.EQSurfaceView
import com.example.mixer48.oscilloscope.EqParam
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.VerticalRangeSeekBar
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Builds all view references and listeners eagerly, so the root view must already contain every
 * peq_* id.
 */
class PEQHelper(mRootView: View, val mContext: Context, val eqView: EQSurfaceView) {
    /**
     * Indices 0 to 2 of this list become filter types 2 to 4 in showParameterDialog.
     */
    val PEQ_PARAMETER: Array<String> = arrayOf(
        getApp().getString(R.string.parameter_str),
        getApp().getString(R.string.low_str),
        getApp().getString(R.string.elevated_str)
    )

    /**
     * Indices 5 and 6 map to filter types 6 and 7 in showDAPParameterDialog, so type 5 can't be
     * picked from this list.
     */
    val PEQ_PARAMETER_DAP: Array<String> = arrayOf(
        "Low Pass 2nd",
        "High Pass 2nd",
        getApp().getString(R.string.parameter_str),
        getApp().getString(R.string.low_str),
        getApp().getString(R.string.elevated_str),
        "All Pass 1st",
        "All Pass 2nd"
    )

    /**
     * Indexed directly by filter type; slot 5 holds an empty label, so a band of type 5 shows a
     * blank name.
     */
    val PEQ_PARAMETER_ALL: Array<String> = arrayOf(
        "Low Pass 2nd",
        "High Pass 2nd",
        getApp().getString(R.string.parameter_str),
        getApp().getString(R.string.low_str),
        getApp().getString(R.string.elevated_str),
        "",
        "All Pass 1st",
        "All Pass 2nd"
    )

    lateinit var mResetBt: TextView

    lateinit var mBalancedSel: ImageView
    lateinit var mBalancedStr: TextView

    lateinit var mByPass: TextView
    lateinit var mNum: TextView
    lateinit var mParameterTv: TextView

    /**
     * Property initializers run before init, so this view is looked up ahead of the others.
     */
    var mFreqBar = mRootView.findViewById<ConstraintLayout>(R.id.peq_frequency_bar)
    lateinit var mFrequencySeek: VerticalRangeSeekBar
    lateinit var mFrequencyLess: TextView
    lateinit var mFrequencyPlus: TextView
    lateinit var mFrequencyNum: TextView

    lateinit var mQBar: ConstraintLayout
    lateinit var mQSeek: VerticalRangeSeekBar
    lateinit var mQLess: TextView
    lateinit var mQPlus: TextView
    lateinit var mQNum: TextView

    lateinit var mGainBar: ConstraintLayout
    lateinit var mGainSeek: VerticalRangeSeekBar
    lateinit var mGainLess: TextView
    lateinit var mGainPlus: TextView
    lateinit var mGainNum: TextView

    var mParameterList: Array<String> = emptyArray()
    var OnEqChangeClick: ((textView: TextView) -> Unit)? = null

    var OnResetListener: (() -> Unit)? = null
    var OnSendDataListener: (() -> Unit)? = null
    var OnFrequencyListener: ((Short) -> Unit)? = null
    var OnQValueListener: ((Short) -> Unit)? = null
    var OnGainListener: ((Short) -> Unit)? = null
    var OnBalancedGainListener: ((Boolean) -> Unit)? = null
    var OnBypassListener: ((isBypass: Boolean) -> Unit)? = null
    /**
     * Carries the chosen filter type plus the Q index and raw gain set for it, or null where the
     * current value stays.
     */
    var OnParameterChange: ((filterType: Byte, q: Short?, gain: Short?) -> Unit)? = null

    /**
     * The flags stay false while listeners are wired and only become true at the end of init.
     */
    var mGainEnable = false
    var mQBarEnable = false
    var mFreqBarEnable = false
    var mParameterEnable = false

    init {

        mResetBt = mRootView.findViewById(R.id.peq_reset)
        mBalancedSel = mRootView.findViewById(R.id.peq_balanced_sel)
        mBalancedStr = mRootView.findViewById(R.id.peq_balanced_str)

        mByPass = mRootView.findViewById(R.id.peq_bypass)
        mNum = mRootView.findViewById(R.id.peq_num)
        mParameterTv = mRootView.findViewById(R.id.peq_parameter)

        mFrequencySeek = mRootView.findViewById(R.id.peq_frequency_seek)
        mFrequencyLess = mRootView.findViewById(R.id.peq_frequency_less)
        mFrequencyPlus = mRootView.findViewById(R.id.peq_frequency_plus)
        mFrequencyNum = mRootView.findViewById(R.id.peq_frequency_num)

        mQBar = mRootView.findViewById(R.id.peq_q_value_bar)
        mQSeek = mRootView.findViewById(R.id.peq_q_value_seek)
        mQLess = mRootView.findViewById(R.id.q_value_less)
        mQPlus = mRootView.findViewById(R.id.q_value_plus)
        mQNum = mRootView.findViewById(R.id.peq_q_value_num)

        mGainBar = mRootView.findViewById(R.id.peq_gain_bar)
        mGainSeek = mRootView.findViewById(R.id.peq_gain_seek)
        mGainLess = mRootView.findViewById(R.id.peq_gain_less)
        mGainPlus = mRootView.findViewById(R.id.peq_gain_plus)
        mGainNum = mRootView.findViewById(R.id.peq_gain_num)
        mParameterList = PEQ_PARAMETER

        initView()
        initListener()

        mGainEnable = true
        mQBarEnable = true
        mFreqBarEnable = true
        mParameterEnable = true

    }

    /**
     * Channel-type locking applies only to the listed products; for any other product the flags
     * keep whatever values they already hold.
     */
    fun refreshData(eq: EqParam, mChType: ChType) {

        when (Constants.PRODUCT) {
            DataConstant.PRODUCT_TYPE_DX2004, DataConstant.PRODUCT_TYPE_DX2006, DataConstant.PRODUCT_TYPE_DX3006,
            DataConstant.PRODUCT_TYPE_DX4006, DataConstant.PRODUCT_TYPE_DX, DataConstant.PRODUCT_TYPE_CP4008,
            DataConstant.PRODUCT_TYPE_CP3006, DataConstant.PRODUCT_TYPE_CP2004, DataConstant.PRODUCT_TYPE_DAP2004,
            DataConstant.PRODUCT_TYPE_DAP2006, DataConstant.PRODUCT_TYPE_DAP4006, DataConstant.PRODUCT_TYPE_DAP -> {
                // A GEQ channel locks the Q, frequency and type controls and the compare toggle,
                // leaving only gain adjustable.
                when (mChType) {
                    ChType.IN_CH_GEQ -> {
                        mQBarEnable = false
                        mFreqBarEnable = false
                        mParameterEnable = false
                        mBalancedSel.isEnabled = false
                        refreshParameterUI()
                    }

                    else -> {
                        mQBarEnable = true
                        mFreqBarEnable = true
                        mParameterEnable = true
                        refreshParameterUI()
                        mBalancedSel.isEnabled = true
                        // Decides the menu labels for DX versus DAP devices, alongside the type
                        // picker's click handler, which makes the same check.
                        mParameterList = if (Constants.productIsDX)
                            PEQ_PARAMETER
                        else
                            PEQ_PARAMETER_DAP
                    }
                }
            }

            else -> {}
        }

        // nCurEQ is zero-based; band 0 displays as EQ[1].
        mNum.text = "EQ[${eqView.nCurEQ + 1}]"
        mFrequencySeek.setProgress(HighLowHelper.valueChangeSeekPro(eq.freq.toInt()), false)
        mFrequencyNum.text = "${eq.freq}"

        mQSeek.setProgress(eq.q.toFloat(), false)
        // eq.q is an index into the EqParam.m_nQ table, not the Q value itself.
        mQNum.text = "${EqParam.m_nQ[eq.q.toInt()]}"


        mGainSeek.setProgress(eq.gain / 10f, false)
        // Gain is stored in tenths on the slider's 0 to 32 scale and shown relative to
        // PeqGainMiddle; a raw 200 becomes slider 20.0 and displays as 20 minus that middle.
        mGainNum.text = String.format("%.1f", eq.gain / 10f - DefData.PeqGainMiddle)
        mBalancedSel.isSelected = eq.gettingShfDbIsOpen()
        refreshBalancedUI()
        // Types 8 and above leave the previous label in place.
        if (eq.type < PEQ_PARAMETER_ALL.size) {
            mParameterTv.text = PEQ_PARAMETER_ALL[eq.type.toInt()]
        }

        // This runs after the channel-type flags are set and overrides them for types 0 to 4, 6
        // and 7, but never unlocks the Q and frequency bars that a GEQ channel locks.
        accordingParameterRefreshUI(eq.type)

    }


    /**
     * 刷新Q值控制条UI
     */
    private fun refreshQBarUI() {
        // Disabled bars stay visible but dimmed to 60 percent opacity.
        mQSeek.isEnabled = mQBarEnable
        mQBar.alpha = if (mQBarEnable) 1f else 0.6f
    }

    /**
     * 刷新GAIN值控制条UI
     */
    private fun refreshGainUI() {
        mGainSeek.isEnabled = mGainEnable
        mGainBar.alpha = if (mGainEnable) 1f else 0.6f
    }


    /**
     * 刷新频率控制条UI
     */
    private fun refreshFreqBarUI() {
        mFrequencySeek.isEnabled = mFreqBarEnable
        mFreqBar.alpha = if (mFreqBarEnable) 1f else 0.6f
    }

    /**
     * 刷新0DB对比UI
     */
    private fun refreshBalancedUI() {
        // Label and selector dim together to 40 percent when the toggle is disabled.
        mBalancedSel.alpha = if (mBalancedSel.isEnabled) 1f else 0.4f
        mBalancedStr.alpha = if (!mBalancedSel.isEnabled) 0.4f else 1f
        // Selected state is shown only by recolouring the drawable, main_lock when on and white
        // when off.
        if (mBalancedSel.isSelected) {
            mBalancedSel.drawable.setTint(ContextCompat.getColor(getApp(), R.color.main_lock))
        } else {
            mBalancedSel.drawable.setTint(ContextCompat.getColor(getApp(), R.color.white))

        }

    }

    private fun refreshParameterUI() {
        mParameterTv.isEnabled = mParameterEnable
        mParameterTv.alpha = if (mParameterEnable) 1f else 0.6f
    }

    private fun initView() {
        // The host decides how to switch bands; this helper only passes the clicked view.
        mNum.setOnClickListener { OnEqChangeClick?.invoke(mNum) }
        mResetBt.setOnClickListener {
            // Reset runs only after confirmation; cancelling dismisses without calling
            // OnResetListener.
            QMUIDialog.MessageDialogBuilder(mContext)
                .setTitle(mContext.getString(R.string.alert_str))
                .setMessage(mContext.getString(R.string.reset_eq_info_str))
                .addAction(mContext.getString(R.string.cancel_str)) { dialog, _ -> dialog.dismiss() }
                .addAction(mContext.getString(R.string.ok_str)) { dialog, _ ->
                    OnResetListener?.invoke()
                    dialog.dismiss()
                }
                .show()
        }

        mParameterTv.setOnClickListener {
            // The DAP menu refuses to open while the type control is locked; the DX menu has no
            // such check.
            if (Constants.productIsDX) {
                showParameterDialog(mParameterTv)
            } else {
                showDAPParameterDialog(mParameterTv)
            }

        }

        //0db 对比
        mBalancedSel.setOnClickListener {
            // Flips locally first so the tint updates at once, then reports the new state.
            mBalancedSel.isSelected = !mBalancedSel.isSelected
            refreshBalancedUI()
            OnBalancedGainListener?.invoke(mBalancedSel.isSelected)

        }

        /**
         * 旁通
         */
        mByPass.setOnClickListener {
            // Checks the compare flag across the current channel's filters to choose the new state
            // for all of them.
            val filter = eqView.loadCurrentFilter()
            // Caps how many filters are checked: 8 on DX, 10 for input or output channels on DAP,
            // 31 otherwise.
            val num = when {
                Constants.productIsDX -> 8
                else -> {
                    when (eqView.nChType) {
                        ChType.IN_CH, ChType.OUT_CH -> 10
                        else -> 31
                    }
                }
            }

            // The smaller of the filter count and the cap wins, so a short filter list is never
            // read past its end.
            val size = min(filter.filterSize, num)
            var isBypass = true
            // Stops at the first filter without the flag; with zero filters the loop is skipped
            // and isBypass stays true.
            for (i in 0 until size) {
                if (!filter.getFilter(i).gettingShfDbIsOpen()) {
                    isBypass = false
                    break
                }
            }

            // If every checked filter had the flag on, the toggle turns off; if any lacked it, the
            // toggle turns on, e.g. 7 of 8 flagged gives true.
            mBalancedSel.isSelected = !isBypass
            refreshBalancedUI()
            OnBypassListener?.invoke(mBalancedSel.isSelected)
        }

        mFrequencySeek.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: com.jaygoo.widget.RangeSeekBar,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // The slider holds a position from 20 to 400 that HighLowHelper maps to a
                // frequency; that frequency, not the position, is shown and reported.
                val seekProChangeValue = HighLowHelper.seekProChangeValue(leftValue.toInt())
                mFrequencyNum.text = "$seekProChangeValue"
                OnFrequencyListener?.invoke(seekProChangeValue.toShort())
            }

            override fun onStartTrackingTouch(view: com.jaygoo.widget.RangeSeekBar, isLeft: Boolean) {

            }

            // Live changes only update the value; sending is deferred until the finger lifts.
            override fun onStopTrackingTouch(view: com.jaygoo.widget.RangeSeekBar, isLeft: Boolean) {
                OnSendDataListener?.invoke()
            }
        })

        // Positions are on the helper's 20 to 400 scale, not in hertz.
        mFrequencySeek.setRange(20f, 400f, 0.0f)
        mFrequencySeek.setProgress(HighLowHelper.valueChangeSeekPro(DefData.PeqFreqMin))
        mFrequencyLess.setOnClickListener {
            if (!mFrequencySeek.isEnabled) return@setOnClickListener
            // One step moves one slider position, clamped at the ends; OnSendDataListener is
            // called here because a tap has no touch-stop event.
            mFrequencySeek.setProgress(max(mFrequencySeek.minProgress, mFrequencySeek.leftSeekBar.progress - 1.0f))
            OnSendDataListener?.invoke()
        }
        mFrequencyPlus.setOnClickListener {
            if (!mFrequencySeek.isEnabled) return@setOnClickListener
            mFrequencySeek.setProgress(min(mFrequencySeek.maxProgress, mFrequencySeek.leftSeekBar.progress + 1.0f))
            OnSendDataListener?.invoke()
        }

        mQSeek.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: com.jaygoo.widget.RangeSeekBar,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // The position is truncated to an int to index the Q table, so it must stay within
                // 0 to PeqBWMax.
                mQNum.text = "${EqParam.m_nQ[leftValue.toInt()]}"

                OnQValueListener?.invoke(leftValue.toInt().toShort())
            }

            override fun onStartTrackingTouch(view: com.jaygoo.widget.RangeSeekBar, isLeft: Boolean) {

            }

            override fun onStopTrackingTouch(view: com.jaygoo.widget.RangeSeekBar, isLeft: Boolean) {
                OnSendDataListener?.invoke()
            }
        })
        // Every position from 0 to PeqBWMax is a valid index into EqParam.m_nQ.
        mQSeek.setRange(0f, DefData.PeqBWMax.toFloat(), 0.0f)
        mQSeek.setProgress(0f)
        mQLess.setOnClickListener {
            if (!mQSeek.isEnabled) return@setOnClickListener
            mQSeek.setProgress(max(mQSeek.minProgress, mQSeek.leftSeekBar.progress - 1))
            OnSendDataListener?.invoke()
        }
        mQPlus.setOnClickListener {
            if (!mQSeek.isEnabled) return@setOnClickListener
            mQSeek.setProgress(min(mQSeek.maxProgress, mQSeek.leftSeekBar.progress + 1))
            OnSendDataListener?.invoke()
        }

        mGainSeek.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: com.jaygoo.widget.RangeSeekBar,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // Shown with one decimal relative to PeqGainMiddle, so a mid-scale position reads
                // as 0.0.
                mGainNum.text = String.format("%.1f", leftValue - DefData.PeqGainMiddle)
                // Reported in tenths: position 12.5 becomes 125.
                OnGainListener?.invoke((leftValue * 10).roundToInt().toShort())
            }

            override fun onStartTrackingTouch(view: com.jaygoo.widget.RangeSeekBar, isLeft: Boolean) {

            }

            override fun onStopTrackingTouch(view: com.jaygoo.widget.RangeSeekBar, isLeft: Boolean) {
                OnSendDataListener?.invoke()
            }
        })
        // Gain positions span 0 to 32, i.e. raw values 0 to 320 in tenths.
        mGainSeek.setRange(0f, 32f, 0.0f)
        mGainSeek.setProgress(0f)
        mGainLess.setOnClickListener {
            if (!mGainSeek.isEnabled) return@setOnClickListener
            // Each tap moves 0.1 on the slider, one raw unit.
            mGainSeek.setProgress(max(mGainSeek.minProgress, mGainSeek.leftSeekBar.progress - 0.1f))
            OnSendDataListener?.invoke()
        }
        mGainPlus.setOnClickListener {
            if (!mGainSeek.isEnabled) return@setOnClickListener
            mGainSeek.setProgress(min(mGainSeek.maxProgress, mGainSeek.leftSeekBar.progress + 0.1f))
            OnSendDataListener?.invoke()
        }


    }

    private fun initListener() {

    }


    /**
     * Picks from the three DX filter names and applies the type without resetting Q or gain.
     */
    private fun showParameterDialog(mTextView: TextView) {
        QMUIDialog.MenuDialogBuilder(mContext)
            .setSkinManager(QMUISkinManager.defaultInstance(mContext))
            .addItems(PEQ_PARAMETER) { dialog, which ->
                mTextView.text = PEQ_PARAMETER[which]
                mTextView.tag = which
                // Menu index 0 is filter type 2, so Parameter, Low and Elevated become types 2, 3
                // and 4.
                val filterType = (2 + which).toByte()
                accordingParameterRefreshUI(filterType)
                OnParameterChange?.invoke(filterType, null, null)
                dialog.dismiss()
            }
            .create(R.style.MyDialog).show()
    }


    /**
     * Picks from the DAP filter names; a pick may also reset Q and gain to the type's defaults.
     */
    private fun showDAPParameterDialog(mTextView: TextView) {
        if (!mParameterEnable) {
            return
        }
        QMUIDialog.MenuDialogBuilder(mContext)
            .setSkinManager(QMUISkinManager.defaultInstance(mContext))
            .addItems(PEQ_PARAMETER_DAP) { dialog, which ->
                mTextView.text = PEQ_PARAMETER_DAP[which]
                // Indices above 4 skip type 5: index 5 becomes 6 and index 6 becomes 7.
                val filterType = (if (which > 4) which + 1 else which).toByte()

                // The callback moves the sliders to the defaults, then reports type and values
                // together.
                accordingParameterRefreshUI(filterType) { q, g ->
                    if (q != null) {
                        mQSeek.setProgress(q.toFloat(), false)
                        mQNum.text = "${EqParam.m_nQ[q.toInt()]}"
                    }

                    if (g != null) {
                        // Same tenths scaling as refreshData: 200 puts the slider at 20.0.
                        mGainSeek.setProgress(g / 10f, false)
                        mGainNum.text = String.format("%.1f", g / 10f - DefData.PeqGainMiddle)
                    }
                    OnParameterChange?.invoke(filterType, q, g)
                }
                dialog.dismiss()
            }
            .create(R.style.MyDialog).show()
    }


    /**
     * 根据滤波器类型开关Q值、增益、频率滚动条UI
     */
    private fun accordingParameterRefreshUI(type: Byte, onResult: ((q: Short?, g: Short?) -> Unit)? = null) {
        // Starts from the current flags, so an unlisted type keeps the present enable state.
        var qEn = mQBarEnable
        var gEn = mGainEnable
        var fEn = mFreqBarEnable
        var newQ: Short? = null
        // Gain defaults to a raw 200 (slider 20.0); cases that keep the current gain reset this to
        // null.
        var newG: Short? = 200
        when (type) {
            // Low-pass and high-pass disable Q and gain and reset Q to table index 175.
            0x00.toByte(),
            0x01.toByte() -> {
                qEn = false
                gEn = false
                fEn = true
                newQ = 175
            }

            // Parameter mode is the only case that enables Q; it resets neither Q nor gain.
            0x02.toByte() -> {
                qEn = true
                gEn = true
                fEn = true
                newG = null
            }

            // Shelf-style types keep gain live but fix Q.
            0x03.toByte() -> {
                qEn = false
                gEn = true
                fEn = true
                newG = null
            }

            0x04.toByte() -> {
                qEn = false
                gEn = true
                fEn = true
                newG = null
            }

            // All Pass 1st behaves like the low- and high-pass cases, including the Q reset.
            0x06.toByte() -> {
                qEn = false
                gEn = false
                fEn = true
                newQ = 175
            }

            // All Pass 2nd disables Q and gain but keeps the current Q; only gain is reset.
            0x07.toByte() -> {
                qEn = false
                gEn = false
                fEn = true
            }

            else -> {
                // Unknown types change no flags and return no new gain.
                newG = null
            }

        }
        // Q and frequency stay locked while the type control is locked, such as on a GEQ channel;
        // gain is not gated.
        mQBarEnable = qEn && mParameterEnable
        mGainEnable = gEn
        mFreqBarEnable = fEn && mParameterEnable

        refreshFreqBarUI()
        refreshGainUI()
        refreshQBarUI()
        // Only showDAPParameterDialog supplies onResult; from refreshData and the DX menu the
        // defaults are discarded.
        onResult?.invoke(newQ, newG)

    }
}
