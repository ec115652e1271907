/*
 * Controls a delay panel made of a vertical seek bar over 0 to 1470, minus and plus buttons, and a
 * text readout. refreshData shows or hides the panel by product and loads a channel's stored
 * delay. User changes are reported through onDelayStopChange as a Short, once when a drag ends and
 * once per button tap.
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

/**
 * 公共的延迟界面控制类
 */

class DelayHelper(val mRootView: View) {

    var mDelaySeek: VerticalRangeSeekBar = mRootView.findViewById(R.id.delay_seek_bar)
    var mDelayLess: TextView = mRootView.findViewById(R.id.delay_less)
    var mDelayPlus: TextView = mRootView.findViewById(R.id.delay_plus)
    var mDelayNum: TextView = mRootView.findViewById(R.id.delay_num)

    /**
     * The callback receives raw seek-bar steps, not milliseconds. The top step, 1470, fits in a
     * Short.
     */
    var onDelayStopChange: ((progress: Short) -> Unit)? = null

    init {
        initView()
        initListener()
    }

    fun refreshData(from: ChType, position: Int) {
        // Product codes decide whether the delay panel is shown
        when (Constants.PRODUCT) {
            DataConstant.PRODUCT_TYPE_DX2004, DataConstant.PRODUCT_TYPE_DX2006, DataConstant.PRODUCT_TYPE_DX3006,
            DataConstant.PRODUCT_TYPE_DX4006, DataConstant.PRODUCT_TYPE_DX -> {
                mRootView.visible()
            }
            DataConstant.PRODUCT_TYPE_CP4008, DataConstant.PRODUCT_TYPE_CP3006, DataConstant.PRODUCT_TYPE_CP2004,
            DataConstant.PRODUCT_TYPE_DAP2004, DataConstant.PRODUCT_TYPE_DAP2006, DataConstant.PRODUCT_TYPE_DAP4006,
            DataConstant.PRODUCT_TYPE_DAP -> {
                mRootView.gone()
                return
            }
        }
        // Only the hiding branch returns early, so listed products that show the panel and any
        // product not listed both reach this point and load the stored delay.
        val delay = DXManagerData.INSTANCE.getChPutData(from, position).mDelay
        mDelaySeek.setProgress(delay.toFloat(),false)
        mDelayNum.text = transformProgressStrValue(delay.toFloat())
    }

    private fun transformProgressStrValue(progression: Float): String {
        // Up to 480 the value is the progress divided by 48, with three decimals, so 240 gives
        // "5.000 MS". Above 480 it is a whole number, so 481 gives "11 MS" and 1470 gives "1000
        // MS".
        return if (progression <= 480) {
            String.format("%.3f MS", progression * 1 / 48)
        } else {
            String.format("%d MS", progression.toInt() - 480+10)
        }
    }

    private fun initView() {
        mDelaySeek.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                // This repeats the mapping in transformProgressStrValue so the readout follows the
                // thumb as it moves.
                if (leftValue <= 480) {
                    mDelayNum.text = String.format("%.3f MS", leftValue * 1 / 48)
                } else {
                    mDelayNum.text = String.format("%d MS", leftValue.toInt() - 480+10)
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                onDelayStopChange?.invoke(mDelaySeek.leftSeekBar.progress.toInt().toShort())
            }
        })

        // This sets the step range that both readout mappings and the button clamps rely on.
        mDelaySeek.setRange(0f, 1470f, 0f)
        mDelaySeek.setProgress(0f)

        mDelayLess.setOnClickListener {
            // The value is clamped at the minimum, so a tap at 0 still reports 0 through the
            // callback.
            val newProgress = Math.max(
                mDelaySeek.minProgress,
                mDelaySeek.leftSeekBar.progress - 1
            )
            mDelaySeek.setProgress(newProgress)
            onDelayStopChange?.invoke(newProgress.toInt().toShort())
        }

        mDelayPlus.setOnClickListener {
            // The value is clamped at maxProgress, which is 1470 after setRange, so a tap at the
            // top sends the maximum again.
            val points = Math.min(
                mDelaySeek.maxProgress,
                mDelaySeek.leftSeekBar.progress + 1
            )
            mDelaySeek.setProgress(points)
            onDelayStopChange?.invoke(points.toInt().toShort())
        }
    }

    private fun initListener() {

    }
}
