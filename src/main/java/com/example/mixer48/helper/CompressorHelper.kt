/*
 * Binds a compressor panel's views inside the given root view and keeps them in step with one
 * channel's stored data. The constructor looks up the views, starts the panel switched off, and
 * wires four vertical seek bars (threshold, start time, release time, ratio), each with minus and
 * plus buttons. User changes leave through the single OnCompressorStopChange callback, and each
 * call fills just one of its five slots. refreshData works the other way, loading a channel's
 * values from DXManagerData into the bars and labels. The selection icon acts as the on/off
 * switch, and refreshCompressorSelState enables or dims the controls to match it.
 */
package com.example.mixer48.helper

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.byteamaze.kotlinkit.extension.gone
import com.byteamaze.kotlinkit.extension.visible
import com.example.hmdevice8080.common.Constants
import com.example.mixer48.R
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.comunicate.dxbean.InOutBaseBean
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.util.hexToInt
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.jaygoo.widget.VerticalRangeSeekBar

import kotlin.math.max
import kotlin.math.min

import timber.log.Timber

/**
 * mRootView must contain every id looked up in init, and refreshData hides or shows it as a whole.
 */
class CompressorHelper(val mRootView: View) {


    /**
     * Release multipliers shown to the user. The release bar's progress is an index into this
     * list, so the value sent is the index (0..5), not the multiplier.
     */
    private val mReleaseValue = arrayListOf(2, 4, 6, 8, 16, 32)

    /**
     * The slots are, in order: on/off byte, threshold short, start-time byte, release index byte
     * and ratio byte. Every call site passes exactly one non-null argument, so a listener can tell
     * which control changed by which slot is set.
     */
    var OnCompressorStopChange: ((Byte?, Short?, Byte?, Byte?, Byte?) -> Unit)? = null

    lateinit var mCompressorSel: ImageView
    lateinit var mInfoBar: ConstraintLayout
    lateinit var mThresholdSeek: VerticalRangeSeekBar
    lateinit var mThresholdLess: TextView
    lateinit var mThresholdPlus: TextView
    lateinit var mThresholdNum: TextView
    lateinit var mStartTimeSeek: VerticalRangeSeekBar
    lateinit var mStartTimeLess: TextView
    lateinit var mStartTimePlus: TextView
    lateinit var mStartTimeNum: TextView

    lateinit var mReleaseTimeSeek: VerticalRangeSeekBar
    lateinit var mReleaseTimeLess: TextView
    lateinit var mReleaseTimePlus: TextView
    lateinit var mReleaseTimeNum: TextView

    lateinit var mRatioSeek: VerticalRangeSeekBar
    lateinit var mRatioLess: TextView
    lateinit var mRatioPlus: TextView
    lateinit var mRatioNum: TextView

    init {
        mCompressorSel = mRootView.findViewById(R.id.sel_icon)
        mInfoBar = mRootView.findViewById(R.id.info_bar)
        mThresholdSeek = mRootView.findViewById(R.id.threshold_seek)
        mThresholdLess = mRootView.findViewById(R.id.threshold_less)
        mThresholdPlus = mRootView.findViewById(R.id.threshold_plus)
        mThresholdNum = mRootView.findViewById(R.id.threshold_num)

        mStartTimeSeek = mRootView.findViewById(R.id.start_time_seek)
        mStartTimeLess = mRootView.findViewById(R.id.start_time_less)
        mStartTimePlus = mRootView.findViewById(R.id.start_time_plus)
        mStartTimeNum = mRootView.findViewById(R.id.start_time_num)

        mReleaseTimeSeek = mRootView.findViewById(R.id.release_time_seek)
        mReleaseTimeLess = mRootView.findViewById(R.id.release_time_less)
        mReleaseTimePlus = mRootView.findViewById(R.id.release_time_plus)
        mReleaseTimeNum = mRootView.findViewById(R.id.release_time_num)

        mRatioSeek = mRootView.findViewById(R.id.ratio_seek)
        mRatioLess = mRootView.findViewById(R.id.ratio_less)
        mRatioPlus = mRootView.findViewById(R.id.ratio_plus)
        mRatioNum = mRootView.findViewById(R.id.ratio_num)

        mCompressorSel.isSelected = true
        // The panel starts switched off, so all four bars are disabled and the info bar is dimmed
        // until refreshData or a tap on the icon turns it on.
        setSelect(false)
        initView()
        initListener()
    }

    /**
     * Changes the icon state and reapplies enable and dimming without reporting anything through
     * the callback, unlike a tap on the icon.
     */
    private fun setSelect(sel: Boolean) {
        mCompressorSel.isSelected = sel
        refreshCompressorSelState()
    }

    private fun initView() {
        mThresholdSeek.apply {
            setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(
                    view: RangeSeekBar?,
                    leftValue: Float,
                    rightValue: Float,
                    isFromUser: Boolean
                ) {
                    // Maps progress 0..180 to -6.0..12.0 in tenths. For example, progress 75 gives
                    // (75 - 60) / 10 = 1.5.
                    mThresholdNum.text = String.format("%.1f", (leftValue - 60) / 10)
                }

                override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                    // Sent only when a drag ends. The value is offset by 300, so progress 0..180
                    // goes out as 300..480 (progress 75 sends 375), and refreshData subtracts the
                    // same 300.
                    OnCompressorStopChange?.invoke(null, (mThresholdSeek.leftSeekBar.progress + 300).toInt().toShort(), null, null, null)
                }

                override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                }

            })
            setRange(0F, 180F, 0F)
            setProgress(0f)
        }
        mThresholdLess.setOnClickListener {
            // The plus and minus buttons do nothing while the compressor is off, matching the
            // disabled bar.
            if (!mCompressorSel.isSelected) return@setOnClickListener
            // Steps down by one unit, clamped at the bar's minimum. A click has no drag end, so
            // the new value is sent at once with the same +300 offset.
            val value = max(mThresholdSeek.minProgress, mThresholdSeek.leftSeekBar.progress - 1f)
            mThresholdSeek.setProgress(value)
            OnCompressorStopChange?.invoke(null, (value + 300).toInt().toShort(), null, null, null)
        }
        mThresholdPlus.setOnClickListener {
            if (!mCompressorSel.isSelected) return@setOnClickListener
            // Steps up by one unit, clamped at the bar's maximum, and sends at once like the minus
            // button.
            val value = min(mThresholdSeek.maxProgress, mThresholdSeek.leftSeekBar.progress + 1f)
            mThresholdSeek.setProgress(value)
            OnCompressorStopChange?.invoke(null, (value + 300).toInt().toShort(), null, null, null)
        }


        mStartTimeSeek.apply {
            setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(
                    view: RangeSeekBar?,
                    leftValue: Float,
                    rightValue: Float,
                    isFromUser: Boolean
                ) {
                    // The displayed start time is progress + 3, so the range 0..97 reads 3..100.
                    // The raw progress is sent, not the displayed number.
                    mStartTimeNum.text = (leftValue + 3).toInt().toString()
                }

                override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                    OnCompressorStopChange?.invoke(null, null, mStartTimeSeek.leftSeekBar.progress.toInt().toByte(), null, null)
                }

                override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

                }

            })
            setRange(0f, 97f, 0f)
            setProgress(0f)

        }
        mStartTimeLess.setOnClickListener {
            if (!mCompressorSel.isSelected) return@setOnClickListener
            val value = max(mStartTimeSeek.minProgress, mStartTimeSeek.leftSeekBar.progress - 1f)
            mStartTimeSeek.setProgress(value)
            OnCompressorStopChange?.invoke(null, null, value.toInt().toByte(), null, null)
        }
        mStartTimePlus.setOnClickListener {
            if (!mCompressorSel.isSelected) return@setOnClickListener
            val value = min(mStartTimeSeek.maxProgress, mStartTimeSeek.leftSeekBar.progress + 1f)
            mStartTimeSeek.setProgress(value)
            OnCompressorStopChange?.invoke(null, null, value.toInt().toByte(), null, null)
        }

        mReleaseTimeSeek.apply {
            setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(
                    view: RangeSeekBar?,
                    leftValue: Float,
                    rightValue: Float,
                    isFromUser: Boolean
                ) {
                    // Progress selects the multiplier. For example, index 3 shows "8X".
                    mReleaseTimeNum.text = "${mReleaseValue[leftValue.toInt()]}X"
                }

                override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                    OnCompressorStopChange?.invoke(null, null, null, mReleaseTimeSeek.leftSeekBar.progress.toInt().toByte(), null)
                }

                override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                }

            })
            // The upper bound is the last index of mReleaseValue (5), which keeps the label lookup
            // inside the list.
            setRange(0f, mReleaseValue.size.toFloat() - 1f, 0f)
            setProgress(0f)
        }
        mReleaseTimeLess.setOnClickListener {
            if (!mCompressorSel.isSelected) return@setOnClickListener
            val value = max(mReleaseTimeSeek.minProgress, mReleaseTimeSeek.leftSeekBar.progress - 1f)
            mReleaseTimeSeek.setProgress(value)
            OnCompressorStopChange?.invoke(null, null, null, value.toInt().toByte(), null)
        }
        mReleaseTimePlus.setOnClickListener {
            if (!mCompressorSel.isSelected) return@setOnClickListener
            val value = min(mReleaseTimeSeek.maxProgress, mReleaseTimeSeek.leftSeekBar.progress + 1f)
            mReleaseTimeSeek.setProgress(value)
            OnCompressorStopChange?.invoke(null, null, null, value.toInt().toByte(), null)
        }

        mRatioSeek.apply {
            setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(
                    view: RangeSeekBar?,
                    leftValue: Float,
                    rightValue: Float,
                    isFromUser: Boolean
                ) {
                    // The ratio is shown as progress + 1 to 1, so 3 shows "4:1". The top value 127
                    // is shown as infinity to 1.
                    mRatioNum.text = if (leftValue.toInt() == 127) "\u221e:1" else  "${leftValue.toInt() + 1}:1"
                }

                override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                    OnCompressorStopChange?.invoke(null, null, null, null, mRatioSeek.leftSeekBar.progress.toInt().toByte())
                }

                override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                }

            })
            setRange(0f, 127f, 0f)
            // Starts at progress 1, which the label shows as "2:1".
            setProgress(1f)
        }
        mRatioLess.setOnClickListener {
            if (!mCompressorSel.isSelected) return@setOnClickListener
            val value = max(mRatioSeek.minProgress, mRatioSeek.leftSeekBar.progress - 1f)
            mRatioSeek.setProgress(value)
            OnCompressorStopChange?.invoke(null, null, null, null,  value.toInt().toByte())
        }
        mRatioPlus.setOnClickListener {
            if (!mCompressorSel.isSelected) return@setOnClickListener
            val value = min(mRatioSeek.maxProgress, mRatioSeek.leftSeekBar.progress + 1f)
            mRatioSeek.setProgress(value)
            OnCompressorStopChange?.invoke(null, null, null, null,  value.toInt().toByte())
        }
    }

    private fun initListener() {
        mCompressorSel.setOnClickListener {
            // A tap flips the switch, updates the controls, and then reports the state: -128 when
            // on and 0 when off.
            mCompressorSel.isSelected = !mCompressorSel.isSelected
            refreshCompressorSelState()
            val value = if (mCompressorSel.isSelected) {
                -128
            } else {
                0
            }
            OnCompressorStopChange?.invoke(value.toByte(), null, null, null, null)
        }
    }

    /**
     * Loads the stored values for channel ch of type chType into the bars and labels. This method
     * itself never calls OnCompressorStopChange.
     */
    fun refreshData(chType: ChType, ch: Int) {
        // For these products the compressor is only shown on output channels
        val product = Constants.PRODUCT
        // For the listed product types, the whole panel is hidden on input channels and the method
        // returns before reading any data. Output channels make it visible again. Other channel
        // types and other products leave visibility unchanged.
        if (product == DataConstant.PRODUCT_TYPE_DAP2004
            || product == DataConstant.PRODUCT_TYPE_DAP2006
            || product == DataConstant.PRODUCT_TYPE_DAP4006
            || product == DataConstant.PRODUCT_TYPE_DAP
            || product == DataConstant.PRODUCT_TYPE_DX2004
            || product == DataConstant.PRODUCT_TYPE_DX2006
            || product == DataConstant.PRODUCT_TYPE_DX3006
            || product == DataConstant.PRODUCT_TYPE_DX4006
            || product == DataConstant.PRODUCT_TYPE_DX
            || product == DataConstant.PRODUCT_TYPE_CP4008
            || product == DataConstant.PRODUCT_TYPE_CP3006
            || product == DataConstant.PRODUCT_TYPE_CP2004
        ) {
            when (chType) {
                ChType.IN_CH, ChType.IN_CH_GEQ -> {
                    mRootView.gone()
                    return
                }
                ChType.OUT_CH -> {
                    mRootView.visible()
                }
                else -> {}
            }
        }
        // The data is read from the selected channel.
        val chData: InOutBaseBean = DXManagerData.INSTANCE.getChPutData(chType, ch)
        // Any non-zero enable byte counts as on, including the -128 this class sends.
        mCompressorSel.isSelected = chData.mLimEn != 0.toByte()
        refreshCompressorSelState()

        val limt = chData.mLimT
        // The stored threshold is in the sent form (progress + 300), so subtracting 300 gives back
        // the bar's progress. For example, 375 becomes 75, shown as "1.5".
        mThresholdNum.text = String.format("%.1f", ((limt - 300).toFloat() - 60) / 10)
        try {
            mThresholdSeek.setProgress((limt - 300).toFloat(), false)
        } catch (e: Exception) {
            // If setProgress throws, the bar falls back to progress 0.
            mThresholdSeek.setProgress(0f, false)
            Timber.d("daaaddaa")
        }
        // The label is recomputed from the bar's actual progress, so it also matches the fallback
        // when the catch path ran.
        mThresholdNum.text = String.format("%.1f", (mThresholdSeek.leftSeekBar.progress - 60) / 10)

        var lima = chData.mLimA.hexToInt()
        // Values outside the bar's 0..97 range are replaced by the minimum 0, which is shown as 3.
        if (lima.toFloat() > mStartTimeSeek.maxProgress || lima.toFloat() < mStartTimeSeek.minProgress) {
            lima = mStartTimeSeek.minProgress.toInt()
        }
        mStartTimeSeek.setProgress(lima.toFloat())
        mStartTimeNum.text = (lima + 3).toString()

        var limr = chData.mLimR.hexToInt()
        // Clamping here also keeps limr a valid index for mReleaseValue on the next lines. For
        // example, an out-of-range 9 becomes 0 and shows "2X".
        if (limr.toFloat() > mReleaseTimeSeek.maxProgress || limr.toFloat() < mReleaseTimeSeek.minProgress) {
            limr = mReleaseTimeSeek.minProgress.toInt()
        }
        mReleaseTimeSeek.setProgress(limr.toFloat())
        mReleaseTimeNum.text = "${mReleaseValue[limr]}X"

        // An out-of-range ratio falls back to the ratio bar's minimum. A stored 127 is shown as
        // infinity to 1.
        var limRa = chData.mLimRa.hexToInt()
        if (limRa.toFloat() > mRatioSeek.maxProgress || limRa.toFloat() < mReleaseTimeSeek.minProgress) {
            limRa = mRatioSeek.minProgress.toInt()
        }
        mRatioSeek.setProgress(limRa.toFloat(), false)
        mRatioNum.text = if (limRa == 127) "\u221e:1" else  "${limRa + 1}:1"

    }

    /**
     * The off state disables the four bars and dims the info bar to 60% opacity. The plus and
     * minus buttons stay clickable, but their handlers return early on the same selected flag.
     */
    private fun refreshCompressorSelState() {
        if (mCompressorSel.isSelected) {
            mInfoBar.alpha = 1f
            mThresholdSeek.isEnabled = true
            mStartTimeSeek.isEnabled = true
            mReleaseTimeSeek.isEnabled = true
            mRatioSeek.isEnabled = true
        } else {
            mThresholdSeek.isEnabled = false
            mStartTimeSeek.isEnabled = false
            mReleaseTimeSeek.isEnabled = false
            mRatioSeek.isEnabled = false
            mInfoBar.alpha = 0.6f
        }
    }


}
