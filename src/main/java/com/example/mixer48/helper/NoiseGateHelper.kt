/*
 * Binds a noise-gate panel inside the given root view: a vertical slider, minus and plus buttons
 * and a value label. Dragging updates the label live, while releasing the slider or tapping a
 * button passes the new progress as a Byte to onNoiseGateStopChange. refreshData loads the stored
 * gate value for one channel into the slider, and on the listed products it hides the whole panel
 * for channels that are not inputs. Progress 0 reads OFF, and any other progress p reads as p
 * minus 120 dB.
 */
package com.example.mixer48.helper

import android.view.View
import android.widget.TextView
import com.byteamaze.kotlinkit.extension.gone
import com.byteamaze.kotlinkit.extension.visible
import com.example.hmdevice8080.common.Constants.PRODUCT
import com.example.mixer48.R
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.jaygoo.widget.VerticalRangeSeekBar
import kotlin.math.max
import kotlin.math.min

class NoiseGateHelper(val mRootView: View) {

    var mNoiseGateSeek: VerticalRangeSeekBar
    var mNoiseGateLess:TextView
    var mNoiseGatePlus:TextView
    var mNoiseGateNum:TextView

    /**
     * Receives gate progress from 0 to 100 after a drag ends or a button tap; while it is null,
     * changes are not reported anywhere.
     */
    var onNoiseGateStopChange:((Byte)-> Unit)? = null
    init {
        mNoiseGateSeek = mRootView.findViewById(R.id.noise_gate_seek)
        mNoiseGateLess = mRootView.findViewById(R.id.noise_gate_less)
        mNoiseGatePlus = mRootView.findViewById(R.id.noise_gate_plus)
        mNoiseGateNum = mRootView.findViewById(R.id.noise_gate_num)
        // The four views must be looked up before initView attaches listeners to them.
        initView()
        initListener()
    }

    private fun initView() {
        mNoiseGateSeek.setOnRangeChangedListener(object : OnRangeChangedListener{
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // For example, progress 30 shows "-90dB", and progress 0 shows OFF instead of
                // "-120dB".
                if (leftValue == 0f) {
                    mNoiseGateNum.text = "OFF"
                } else {
                    // Displayed level is the progress offset by -120 dB
                    mNoiseGateNum.text = String.format("%ddB", (leftValue - 120).toInt())
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                // Reporting only on release sends one value per drag rather than one per move.
                onNoiseGateStopChange?.invoke(mNoiseGateSeek.leftSeekBar.progress.toInt().toByte())
            }

        })
        // A range of 0 to 100 fits in a Byte, so the toByte calls keep the value intact.
        mNoiseGateSeek.setRange(0f, 100f, 0f)
        mNoiseGateSeek.setProgress(0f)
        mNoiseGateLess.setOnClickListener {
            // Steps down by one and clamps at the minimum, so a tap at 0 stays at 0 and still
            // reports 0.
            val tempNum = max(mNoiseGateSeek.minProgress, mNoiseGateSeek.leftSeekBar.progress - 1)
            mNoiseGateSeek.setProgress(tempNum)
            onNoiseGateStopChange?.invoke(tempNum.toInt().toByte())
        }
        mNoiseGatePlus.setOnClickListener {
            // Clamps at the maximum, so a tap at 100 stays at 100 and reports 100 again.
            val tempNum = min(mNoiseGateSeek.maxProgress, mNoiseGateSeek.leftSeekBar.progress + 1)
            mNoiseGateSeek.setProgress(tempNum)
            onNoiseGateStopChange?.invoke(tempNum.toInt().toByte())
        }
    }


    private fun initListener() {

    }

    fun refreshData(chType: ChType,ch:Int){
        // On these products the noise gate is shown for input channels only
        if(PRODUCT == DataConstant.PRODUCT_TYPE_DX2004
            || PRODUCT == DataConstant.PRODUCT_TYPE_DX2006
            || PRODUCT == DataConstant.PRODUCT_TYPE_DX3006
            || PRODUCT == DataConstant.PRODUCT_TYPE_DX4006
            || PRODUCT == DataConstant.PRODUCT_TYPE_DX
            || PRODUCT == DataConstant.PRODUCT_TYPE_CP4008
            || PRODUCT == DataConstant.PRODUCT_TYPE_CP3006
            || PRODUCT == DataConstant.PRODUCT_TYPE_CP2004
            || PRODUCT == DataConstant.PRODUCT_TYPE_DAP2004
            || PRODUCT == DataConstant.PRODUCT_TYPE_DAP2006
            || PRODUCT == DataConstant.PRODUCT_TYPE_DAP4006
            || PRODUCT == DataConstant.PRODUCT_TYPE_DAP){
            when(chType){
                ChType.IN_CH -> mRootView.visible()
                ChType.OUT_CH,ChType.IN_CH_GEQ -> {
                    // Returning here skips loading data, so the hidden panel keeps its earlier
                    // slider state.
                    mRootView.gone()
                    return
                }
            }
        }
        val numNoiseGate = DXManagerData.INSTANCE.getChPutData(chType,ch).mNoisegate.toFloat()
        mNoiseGateSeek.setProgress(numNoiseGate,false)
        if (numNoiseGate == 0f) {
            mNoiseGateNum.text = "OFF"
        } else {
            // Uses the same label rule as the slider listener, so a stored value of 100 shows
            // "-20dB".
            mNoiseGateNum.text = String.format("%ddB", (numNoiseGate - 120).toInt())
        }
    }
}
