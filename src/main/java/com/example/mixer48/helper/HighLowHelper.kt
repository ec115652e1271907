/*
 * Binds a pair of vertical seek bars, plus/minus buttons and filter-type and slope pickers to the
 * high-pass and low-pass crossover settings of the current output channel. It reads channel data
 * from DXManagerData and frequencies from the EQSurfaceView and maps them onto a 20..400 progress
 * scale. User edits flow out through the three nullable callbacks, and the caller performs the
 * actual send. Call refreshHighLowData after the channel or product changes, so the type list, the
 * enabled state and the displayed values match the channel data.
 */
package com.example.mixer48.helper

import android.content.Context
import android.view.View
import android.widget.TextView
import com.byteamaze.kotlinkit.extension.getApp
import com.byteamaze.kotlinkit.extension.gone
import com.byteamaze.kotlinkit.extension.visible
import com.example.hmdevice8080.common.Constants
import com.example.mixer48.R
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.comunicate.dxbean.OutPutData
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.oscilloscope.DefData
import com.example.mixer48.oscilloscope.EQSurfaceView
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.jaygoo.widget.VerticalRangeSeekBar
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlin.math.max
import kotlin.math.min

class HighLowHelper(val mRootView: View, val mContext: Context, val eqView: EQSurfaceView) {
    companion object {
        val FILTER_TYPE_LIST = arrayOf("HPF", "BPF", "LPF")
        val WINDOWS_TYPE_LIST = arrayOf(
            "RECT",
            "Kaiser",
            "Hanning",
            "Hamming",
            "Blackman",
            "Blackman-Harris"
        )

        /**
         * Maps a frequency onto the piecewise progress scale: up to 100 is kept as is; 101..500
         * gives 100..200 at 4 per step (300 → 150); 501..10000 gives 200..300 at 95 per step (1450
         * → 210); 10001..20000 gives 300..400 at 100 per step (20000 → 400). Anything above 20000
         * gives 0. Integer division truncates, so 103 → 100 and the round trip loses precision.
         */
        fun valueChangeSeekPro(inValue: Int): Float {
            var leftValue = inValue
            if (leftValue > 100) {
                if (101 <= leftValue && leftValue <= 500) {
                    leftValue -= 100
                    leftValue /= 4
                    leftValue += 100
                } else if (501 <= leftValue && leftValue <= 10000) {
                    leftValue -= 500
                    leftValue /= 95
                    leftValue += 200
                } else if (10001 <= leftValue && leftValue <= 20000) {
                    leftValue -= 10000
                    leftValue /= 100
                    leftValue += 300
                } else {
                    leftValue = 0
                }
            }
            return leftValue.toFloat()
        }

        /**
         * Inverse of valueChangeSeekPro: progress 150 → 50*4+100 = 300, 210 → 10*95+500 = 1450,
         * 400 → 100*100+10000 = 20000. Progress up to 100 passes through unchanged, and above 400
         * it becomes 0.
         */
        fun seekProChangeValue(leftValue: Int): Int {
            var leftValue = leftValue
            if (leftValue > 100) {
                if (101 <= leftValue && leftValue <= 200) {
                    leftValue -= 100
                    leftValue *= 4
                    leftValue += 100
                } else if (201 <= leftValue && leftValue <= 300) {
                    leftValue -= 200
                    leftValue *= 95
                    leftValue += 500
                } else if (301 <= leftValue && leftValue <= 400) {
                    leftValue -= 300
                    leftValue *= 100
                    leftValue += 10000
                } else {
                    leftValue = 0
                }
            }
            return leftValue
        }
    }

    private var mHighSeek: VerticalRangeSeekBar = mRootView.findViewById(R.id.high_seek)
    private var mHighNum: TextView = mRootView.findViewById(R.id.high_num)
    private var mHighLess: TextView = mRootView.findViewById(R.id.high_less)
    private var mHighPlus: TextView = mRootView.findViewById(R.id.high_plus)

    private var mLowSeek: VerticalRangeSeekBar = mRootView.findViewById(R.id.low_seek)
    private var mLowNum: TextView = mRootView.findViewById(R.id.low_num)
    private var mLowLess: TextView = mRootView.findViewById(R.id.low_less)
    private var mLowPlus: TextView = mRootView.findViewById(R.id.low_plus)

    /**
     * The same three labels as FILTER_TYPE_DAP with the second and third swapped, so the index
     * sent for one label depends on which list is active.
     */
    val FILTER_TYPE_DX = arrayOf(
        getApp().getString(R.string.lin_ril_str),
        getApp().getString(R.string.butterw_str),
        getApp().getString(R.string.bessel_str)
    )
    val FILTER_TYPE_DAP = arrayOf(
        getApp().getString(R.string.lin_ril_str),
        getApp().getString(R.string.bessel_str),
        getApp().getString(R.string.butterw_str)
    )
    /**
     * Type index 0 uses the four-entry NINGKE list without 18dB/Cot, and other types use this
     * five-entry list, so a slope index only has meaning together with its type.
     */
    val FILTER_SLOPE = arrayOf("12dB/Cot", "18dB/Cot", "24dB/Cot", "36dB/Cot", "48dB/Cot")
    val NINGKE_FILTER_SLOPE = arrayOf("12dB/Cot", "24dB/Cot", "36dB/Cot", "48dB/Cot")

    private var mFilterTypeH: TextView = mRootView.findViewById(R.id.h_filter_type)
    private var mFilterTypeL: TextView = mRootView.findViewById(R.id.l_filter_type)
    private var mFilterSlopeH: TextView = mRootView.findViewById(R.id.h_filter_slope)
    private var mFilterSlopeL: TextView = mRootView.findViewById(R.id.l_filter_slope)

    /**
     * Called on every range change with the mapped value, including intermediate drag positions.
     * Use onSendDataListener for the final value.
     */
    var onHighChangeListener: ((Short) -> Unit)? = null
    var onLowChangeListener: ((Short) -> Unit)? = null
    /**
     * Each argument that is not null carries a change: the frequency value, the filter type index
     * or the slope index. A type change always also sends slope 0.
     */
    var onSendDataListener: ((
        isHPF: Boolean,
        sendValue: Short?,
        changeFilterIndex: Byte?,
        changeFilterHlDot: Byte?
    ) -> Unit)? = null

    var mFilterTypeList: Array<String> = FILTER_TYPE_DX

    /**
     * Runs after the property initializers above, so every view looked up with findViewById is
     * already assigned when initView attaches listeners.
     */
    init {
        initView()
        initListener()
    }

    /**
     * 根据当前输出通道的 filter_type 更新控件是否可用
     */
    fun setEnabledUI() {
        // Controls are usable only when the output channel's filter_type is 0; any other value
        // disables the whole group.
        val curCh =
            DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, eqView.nCurCH) as OutPutData
        mRootView.isEnabled = curCh.filter_type == 0.toByte()
        setEnabledSelState()
    }

    /**
     * Disables each control individually and dims the root to 0.6 alpha, because the root's
     * enabled flag alone does not propagate to child views.
     */
    private fun setEnabledSelState() {
        if (mRootView.isEnabled) {
            mRootView.alpha = 1f
            mHighSeek.isEnabled = true
            mHighPlus.isEnabled = true
            mHighLess.isEnabled = true

            mLowSeek.isEnabled = true
            mLowPlus.isEnabled = true
            mLowLess.isEnabled = true

            mFilterTypeH.isEnabled = true
            mFilterTypeL.isEnabled = true

            mFilterSlopeH.isEnabled = true
            mFilterSlopeL.isEnabled = true
        } else {
            mRootView.alpha = 0.6f
            mHighSeek.isEnabled = false
            mHighPlus.isEnabled = false
            mHighLess.isEnabled = false

            mLowSeek.isEnabled = false
            mLowPlus.isEnabled = false
            mLowLess.isEnabled = false

            mFilterTypeH.isEnabled = false
            mFilterTypeL.isEnabled = false

            mFilterSlopeH.isEnabled = false
            mFilterSlopeL.isEnabled = false
        }
    }

    /**
     * 所有界面数据刷新
     */
    fun refreshHighLowData(chType: ChType, eqView: EQSurfaceView) {
        val curCh =
            DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, eqView.nCurCH) as OutPutData

        // Products outside this list skip the branch and keep the previous mFilterTypeList and
        // visibility, but they are still refreshed below.
        when (Constants.PRODUCT) {
            DataConstant.PRODUCT_TYPE_DX2004, DataConstant.PRODUCT_TYPE_DX2006, DataConstant.PRODUCT_TYPE_DX3006,
            DataConstant.PRODUCT_TYPE_DX4006, DataConstant.PRODUCT_TYPE_DX, DataConstant.PRODUCT_TYPE_CP4008,
            DataConstant.PRODUCT_TYPE_CP3006, DataConstant.PRODUCT_TYPE_CP2004, DataConstant.PRODUCT_TYPE_DAP2004,
            DataConstant.PRODUCT_TYPE_DAP2006, DataConstant.PRODUCT_TYPE_DAP4006, DataConstant.PRODUCT_TYPE_DAP
            -> {
                mFilterTypeList = FILTER_TYPE_DX
                //输入通道不显示高低通滤波器
                when (chType) {
                    ChType.IN_CH, ChType.IN_CH_GEQ -> {
                        mRootView.gone()
                        // Returns before setEnabledUI and freDataRefresh, so a hidden panel keeps
                        // its last values until an output channel is shown again.
                        return
                    }
                    ChType.OUT_CH -> {
                        mFilterTypeList = if (Constants.productIsDX) FILTER_TYPE_DX else FILTER_TYPE_DAP
                        mRootView.visible()
                    }
                    else -> {
                    }
                }
            }
        }
        // Both calls read the channel through the constructor's eqView property, not the eqView
        // parameter of this method.
        setEnabledUI()
        freDataRefresh()
    }

    /**
     *  刷新频率相关的
     */
    private fun freDataRefresh() {
        val curCh =
            DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, eqView.nCurCH) as OutPutData
        // With a non-zero filter_type the controls are disabled and left showing their previous
        // values.
        if (curCh.filter_type != 0.toByte()) {
            return
        }
        mHighSeek.setProgress(valueChangeSeekPro(eqView.hpfFreq),false)
        // The label shows the raw frequency, while the bar shows its truncated progress, so the
        // two can differ slightly (103 shows 103 with the bar at 100).
        mHighNum.text = eqView.hpfFreq.toString()

        mLowSeek.setProgress(valueChangeSeekPro(eqView.lpfFreq),false)
        mLowNum.text = eqView.lpfFreq.toString()

        val highXover = curCh.xover[0]
        // hl_type must lie in 0..2 to index the type list. It is also stored in the tag so that
        // showFilterSlopeDialog can pick the matching slope list.
        mFilterTypeH.text = mFilterTypeList[highXover.hl_type.toInt()]
        mFilterTypeH.tag = highXover.hl_type.toInt()
        val highSlopeList = if (highXover.hl_type.toInt() == 0) {
            NINGKE_FILTER_SLOPE
        } else {
            FILTER_SLOPE
        }
        // hl_oct indexes the slope list chosen by type: 0..3 for type 0, and 0..4 otherwise.
        mFilterSlopeH.text = highSlopeList[highXover.hl_oct.toInt()]

        // xover[0] holds the high-pass settings and xover[1] the low-pass settings, matching the
        // isHPF flag of true and false.
        val lowXover = curCh.xover[1]
        mFilterTypeL.text = mFilterTypeList[lowXover.hl_type.toInt()]
        mFilterTypeL.tag = lowXover.hl_type.toInt()
        val lowSlopeList = if (lowXover.hl_type.toInt() == 0) {
            NINGKE_FILTER_SLOPE
        } else {
            FILTER_SLOPE
        }
        mFilterSlopeL.text = lowSlopeList[lowXover.hl_oct.toInt()]
    }

    fun initView() {
        //高通
        mHighSeek.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // isFromUser is not checked, so this also runs for any range change the seek bar
                // reports for programmatic progress updates.
                val sValue = seekProChangeValue(leftValue.toInt())
                mHighNum.text = sValue.toString()

                onHighChangeListener?.invoke(sValue.toShort())
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                // Sends once on release, using the bar's final progress mapped back to a
                // frequency.
                onSendDataListener?.invoke(true, seekProChangeValue(mHighSeek.leftSeekBar.progress.toInt()).toShort(), null, null)
            }

        })
        mHighSeek.apply {
            // Progress runs from 20 to 400, which valueChangeSeekPro maps from 20 up to 20000.
            setRange(20f, 400f,0f)
            setProgress(valueChangeSeekPro(DefData.PeqFreqMin))
        }
        mHighLess.setOnClickListener {
            // Steps one progress unit, clamped to the bar's range. The frequency step depends on
            // the segment: 4 below progress 200, 95 up to 300 and 100 above that (210 → 211 sends
            // 1545).
            val value = max(mHighSeek.minProgress.toInt(), mHighSeek.leftSeekBar.progress.toInt() - 1)
            mHighSeek.setProgress(value.toFloat())
            onSendDataListener?.invoke(true,seekProChangeValue(value).toShort(),null,null)
        }
        mHighPlus.setOnClickListener {
            val value = min(mHighSeek.maxProgress.toInt(), mHighSeek.leftSeekBar.progress.toInt() + 1)
            mHighSeek.setProgress(value.toFloat())
            onSendDataListener?.invoke(true,seekProChangeValue(value).toShort(),null,null)
        }
        //低通
        mLowSeek.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                val sValue = seekProChangeValue(leftValue.toInt())
                mLowNum.text = sValue.toString()

                // Unlike the high-pass bar, this listener also pushes the value into the EQ view
                // directly before calling onLowChangeListener.
                eqView.setLpfFreq(sValue.toShort())
                onLowChangeListener?.invoke(sValue.toShort())
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                onSendDataListener?.invoke(false, seekProChangeValue(mLowSeek.leftSeekBar.progress.toInt()).toShort(), null, null)
            }
        })
        mLowSeek.apply {
            setRange(20f, 400f,0f)
            setProgress(valueChangeSeekPro(DefData.PeqFreqMax))
        }
        mLowLess.setOnClickListener {
            val value = max(mLowSeek.minProgress.toInt(), mLowSeek.leftSeekBar.progress.toInt() - 1)
            mLowSeek.setProgress(value.toFloat())
            onSendDataListener?.invoke(false, seekProChangeValue(value).toShort(), null, null)

        }
        mLowPlus.setOnClickListener {
            val value = min(mLowSeek.maxProgress.toInt(), mLowSeek.leftSeekBar.progress.toInt() + 1)
            mLowSeek.setProgress(value.toFloat())
            onSendDataListener?.invoke(false, seekProChangeValue(value).toShort(), null, null)

        }

        //filter type
        mFilterTypeH.tag = 0
        mFilterTypeH.setOnClickListener {
            showFilterTypeDialog(mFilterTypeH, true)
        }
        mFilterTypeL.setOnClickListener {
            showFilterTypeDialog(mFilterTypeL, false)
        }
        //filter slope
        mFilterSlopeH.tag = 0
        mFilterSlopeH.setOnClickListener {
            showFilterSlopeDialog(mFilterSlopeH, true)
        }
        mFilterSlopeL.setOnClickListener {
            showFilterSlopeDialog(mFilterSlopeL, false)
        }
    }

    private fun showFilterTypeDialog(mTextView: TextView, isHlp: Boolean) {
        QMUIDialog.MenuDialogBuilder(mContext)
            .setSkinManager(QMUISkinManager.defaultInstance(mContext))
            .addItems(mFilterTypeList) { dialog, index ->
                onSendDataListener?.invoke(isHlp, null, index.toByte(), 0.toByte())
                mTextView.text = mFilterTypeList[index]

                val slopeList = if (index == 0) {
                    NINGKE_FILTER_SLOPE
                } else {
                    FILTER_SLOPE
                }
                if (isHlp) {
                    // Index 0 is 12dB/Cot in both slope lists, so the label matches the slope 0
                    // that was sent.
                    mFilterSlopeH.text = slopeList[0]
                } else {
                    mFilterSlopeL.text = slopeList[0]
                }
                mTextView.tag = index
                dialog.dismiss()
            }.create(R.style.MyDialog).show()
    }

    private fun showFilterSlopeDialog(mTextView: TextView, isHlp: Boolean) {
        val iType = if (isHlp) {
            // The tag holds the filter type index set by freDataRefresh or by the type dialog; until
            // then it is type 0.
            Integer.parseInt((mFilterTypeH.tag ?: 0).toString())
        } else {
            Integer.parseInt((mFilterTypeL.tag ?: 0).toString())
        }
        // The list shown here must match the one freDataRefresh uses for the same type, or the
        // sent index would point at a different slope.
        val slopeList = if (iType == 0) {
            NINGKE_FILTER_SLOPE
        } else {
            FILTER_SLOPE
        }
        QMUIDialog.MenuDialogBuilder(mContext)
            .setSkinManager(QMUISkinManager.defaultInstance(mContext))
            .addItems(slopeList) { dialog, index ->
                onSendDataListener?.invoke(isHlp, null, null, index.toByte())
                mTextView.text = slopeList[index]
                mTextView.tag = index
                dialog.dismiss()
            }.create(R.style.MyDialog).show()
    }

    private fun initListener() {

    }
}
