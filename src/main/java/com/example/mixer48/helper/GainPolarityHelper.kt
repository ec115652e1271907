/*
 * Binds the bottom gain, polarity and mute controls of a channel to stored channel data and
 * reports user edits through one callback. refreshData reads the channel's polarity, mute and gain
 * from DXManagerData and sets the button states, slider range and label. The listeners set in init
 * send changes back through OnPolarityStopChange. The slider maximum mGainMaxNum is set in
 * refreshData and also read by the drag label formula, so refreshData should run before the user
 * edits gain.
 */
package com.example.mixer48.helper

import android.view.View
import android.widget.TextView
import com.byteamaze.kotlinkit.extension.gone
import com.byteamaze.kotlinkit.extension.visible
import com.example.hmdevice8080.common.Constants
import com.example.mixer48.R
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.jaygoo.widget.VerticalRangeSeekBar
import kotlin.math.max
import kotlin.math.min

/**
 * 主页面底部Gain Polarity Mute 模块
 */
class GainPolarityHelper(val mRootView: View) {

    var mPolarityBt: TextView = mRootView.findViewById(R.id.zy_jx_less_plus_bt)//极性
    var mMuteBt: TextView = mRootView.findViewById(R.id.gp_mute)
    var mGainPSeek: VerticalRangeSeekBar = mRootView.findViewById(R.id.gp_seek_bar)
    var mGainPLess: TextView = mRootView.findViewById(R.id.gp_less)
    var mGainPPlus: TextView = mRootView.findViewById(R.id.gp_plus)
    var mGainPNum: TextView = mRootView.findViewById(R.id.gp_num)

    /**
     * Arguments are polarity, mute and raw gain; each call site fills exactly one and passes null
     * for the other two.
     */
    var OnPolarityStopChange: ((Byte?, Byte?, Short?) -> Unit)? = null

    /**
     * The label shows (raw - (max - 120)) / 10. With 480, raw 360 shows 0.0, raw 480 shows 12.0
     * and raw 0 shows -36.0; with 600, raw 480 shows 0.0.
     */
    var mGainMaxNum = 480f

    init {
        initView()
        initListener()
    }

    fun refreshData(chType: ChType, ch: Int) {
        // Only for the listed product types, the panel is shown for input and output channels and
        // hidden with an early return for IN_CH_GEQ; other products always load the data.
        if (Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DX2004 || Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DX2006 ||
            Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DX3006 || Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DX4006 ||
            Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DX || Constants.PRODUCT == DataConstant.PRODUCT_TYPE_CP4008 ||
            Constants.PRODUCT == DataConstant.PRODUCT_TYPE_CP3006 || Constants.PRODUCT == DataConstant.PRODUCT_TYPE_CP2004 ||
            Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DAP2004 || Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DAP2006 ||
            Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DAP4006 || Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DAP
        ) {
            when (chType) {
                ChType.IN_CH -> {
                    mRootView.visible()
                }

                ChType.OUT_CH -> {
                    mRootView.visible()
                }

                ChType.IN_CH_GEQ -> {
                    mRootView.gone()
                    return
                }

                else -> {
                }
            }
        }
        val chData = DXManagerData.INSTANCE.getChPutData(chType, ch)
        val polarity = chData.mPolar == 1.toByte()
        // The mapping is inverted relative to polarity: a stored mute byte of 0 selects the
        // button, and the click handler sends 0 back when it is selected.
        val mute = chData.mMute == 0.toByte()
        val gainNum = chData.mGain.toShort()
        mPolarityBt.isSelected = polarity
        mPolarityBt.text = if (mPolarityBt.isSelected) "+" else "—"
        mMuteBt.isSelected = mute
        if (Constants.productIsDX) mGainMaxNum = 480F
        else mGainMaxNum = 600F
        // The range is set before the progress so the stored gain is placed on the scale of the
        // current product.
        mGainPSeek.setRange(0f, mGainMaxNum, 0f)
        mGainPSeek.setProgress((gainNum.toFloat()), false)
        mGainPNum.text = java.lang.String.format(
            "%.1f", (gainNum - (mGainMaxNum - 120)) / 10.0f
        ) // float类型保留一位小数
    }

    private fun initListener() {

    }

    private fun initView() {
        mPolarityBt.setOnClickListener {
            mPolarityBt.isSelected = mPolarityBt.isSelected.not()
            mPolarityBt.text = if (mPolarityBt.isSelected) "+" else "—"
            val polarity: Byte = if (mPolarityBt.isSelected) 1 else 0
            OnPolarityStopChange?.invoke(polarity, null, null)
        }
        mMuteBt.setOnClickListener {
            mMuteBt.isSelected = mMuteBt.isSelected.not()
            val mute: Byte = if (mMuteBt.isSelected) 0 else 1
            OnPolarityStopChange?.invoke(null, mute, null)
        }
        val gainSeek = mGainPSeek
        gainSeek.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // The label follows the drag live, but the gain is sent only when the touch stops,
                // giving one callback per gesture.
                mGainPNum.text = java.lang.String.format(
                    "%.1f",
                    (leftValue.toInt() - (mGainMaxNum - 120)) / 10.0f
                ) // float类型保留一位小数
            }

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                OnPolarityStopChange?.invoke(null, null, mGainPSeek.leftSeekBar.progress.toInt().toShort())
            }

        })
        // Starts at raw 0 until refreshData sets the real range and value.
        gainSeek.setProgress(0f)
        mGainPLess.setOnClickListener {
            // Each tap moves one raw unit, which is 0.1 on the label, clamped to the slider's
            // minimum, and is sent at once.
            val progress = max(gainSeek.minProgress, gainSeek.leftSeekBar.progress - 1)
            gainSeek.setProgress(progress)
            OnPolarityStopChange?.invoke(null, null, progress.toInt().toShort())
        }
        mGainPPlus.setOnClickListener {
            // Same as the minus button, clamped to the slider's maximum instead.
            val progress = min(gainSeek.maxProgress, gainSeek.leftSeekBar.progress + 1)
            gainSeek.setProgress(progress)
            OnPolarityStopChange?.invoke(null, null, progress.toInt().toShort())
        }
    }
}
