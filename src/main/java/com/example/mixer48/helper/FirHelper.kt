/*
 * Drives the FIR filter panel for one output channel. refreshFirHelper reads the stored OutPutData
 * for the channel shown in the EQSurfaceView and copies its fields into the views: enabled flag,
 * through flag, filter type, window, attenuation and high and low frequencies. User edits flow the
 * other way. Each control reports only the field it changed through onFirChangeListener, passing
 * null for the rest, and then fires onFirSendDataListener. Seek drags are the exception: they
 * report on every move and send only when the touch is released. Toggling the enable icon goes
 * through onFreOrFirListener followed by a full refresh from stored data.
 */
package com.example.mixer48.helper

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.byteamaze.kotlinkit.extension.getApp
import com.byteamaze.kotlinkit.extension.gone
import com.byteamaze.kotlinkit.extension.invisible
import com.byteamaze.kotlinkit.extension.visible
import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.common.Rx.clickWithTrigger
import com.example.mixer48.R
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.comunicate.dxbean.OutPutData
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.oscilloscope.EQSurfaceView
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.jaygoo.widget.VerticalRangeSeekBar
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class FirHelper(val mRootView :View, val mContext :Context, val eqView: EQSurfaceView) {
    /**
     * Arguments are, in order: through flag, filter type index, high frequency, low frequency,
     * window index and attenuation. Every caller in this class passes non-null only for the fields
     * it changed.
     */
    var onFirChangeListener  :((isThrough  :Boolean?, filterType : Byte?, highFreq : Short?, lowFreq  :Short?,windowsIndex : Byte?, attDb : Byte?)-> Unit)? = null;
    /**
     * Carries no data. It is fired after each discrete edit and on seek-bar touch release, so the
     * receiver must already hold the values pushed through onFirChangeListener.
     */
    var onFirSendDataListener :(()-> Unit)? =null;
    /**
     * Gets the new enabled state when the user taps the select icon. It runs before the panel
     * re-reads stored data in setFirBarEnabledUI.
     */
    var  onFreOrFirListener :((checked : Boolean)-> Unit)? = null;

    var mFirInfoBar =   mRootView.findViewById<ConstraintLayout>(R.id.fir_info_bar)
    var mFirSelIcon = mRootView.findViewById<ImageView>(R.id.fir_sel_icon)
    var mAttDbBar = mRootView.findViewById<LinearLayout>(R.id.attDb_bar)

    var mFirThrough = mRootView.findViewById<ImageView>(R.id.through_icon)
    var mFirType = mRootView.findViewById<TextView>(R.id.fir_type)
    var mAttDb = mRootView.findViewById<EditText>(R.id.attdB_str)
    var mFirWindowType = mRootView.findViewById<TextView>(R.id.fir_window_type)
    private val mHighSeek = mRootView.findViewById<VerticalRangeSeekBar>(R.id.high_seek)
    private val mHighBar = mRootView.findViewById<ConstraintLayout>(R.id.high_bar)
    private val mHighNum = mRootView.findViewById<TextView>(R.id.high_num)
    private val mHighLess = mRootView.findViewById<TextView>(R.id.high_less)
    private val mHighPlus = mRootView.findViewById<TextView>(R.id.high_plus)

    private val mLowSeek = mRootView.findViewById<VerticalRangeSeekBar>(R.id.low_seek)
    private val mLowBar = mRootView.findViewById<ConstraintLayout>(R.id.low_bar)

    private val mLowNum = mRootView.findViewById<TextView>(R.id.low_num)
    private val mLowLess = mRootView.findViewById<TextView>(R.id.low_less)
    private val mLowPlus = mRootView.findViewById<TextView>(R.id.low_plus)


    /**
     * Property initializers and init blocks run in textual order, so the view fields above are
     * already looked up when initView attaches listeners to them.
     */
    init {
        initView()
        initListener()
    }


    fun refreshFirHelper(chType: ChType){

        //按产品型号决定是否显示FIR面板
        when(Constants.PRODUCT){
            // For these products the panel is hidden and no channel data is read. For products
            // matched by neither branch, visibility is left unchanged and the refresh continues.
            DataConstant.PRODUCT_TYPE_DX2004, DataConstant.PRODUCT_TYPE_DX2006, DataConstant.PRODUCT_TYPE_DX3006,
            DataConstant.PRODUCT_TYPE_DX4006, DataConstant.PRODUCT_TYPE_DX -> {
                mRootView.gone()
                return
            }
            DataConstant.PRODUCT_TYPE_CP4008, DataConstant.PRODUCT_TYPE_CP3006, DataConstant.PRODUCT_TYPE_CP2004,
            DataConstant.PRODUCT_TYPE_DAP2004, DataConstant.PRODUCT_TYPE_DAP2006, DataConstant.PRODUCT_TYPE_DAP4006,
            DataConstant.PRODUCT_TYPE_DAP ->{
                // Input channels and input GEQ have no FIR panel on these products.
                if (chType == ChType.IN_CH || chType ==  ChType.IN_CH_GEQ ) {
                    mRootView.gone()
                    return
                }else mRootView.visible()
            }
        }


        // Always reads OUT_CH data for eqView.nCurCH, whatever chType was passed. The cast throws
        // if the stored object is not an OutPutData.
        val chPutData = (DXManagerData.INSTANCE.getChPutData(  ChType.OUT_CH,  eqView.nCurCH)) as OutPutData
        // A filter_type of 1 marks FIR as enabled. Any other value shows the panel disabled.
        mFirSelIcon.isSelected = chPutData.filter_type.toInt() == 1
        setEnabledSelState()

        // Keeps the EQ curve in step with the panel by flagging the current filter and adding or
        // removing its FIR parameters before redrawing the channel.
        eqView.loadCurrentFilter().is_fir = mFirSelIcon.isSelected
        if ( mFirSelIcon.isSelected) eqView.loadCurrentFilter().addFirEqParam()
        else eqView.loadCurrentFilter().removeFirEqParam()
        eqView.UpdatePoint(eqView.nCurCH)


        mFirThrough.isSelected = chPutData.getFirIsThrough()
        throughUiRefresh()

        // When FIR is disabled, the type, window, attenuation and frequency views keep whatever an
        // earlier refresh set.
        if ( !mFirSelIcon.isSelected) return
        firTypeRefresh(chPutData.getFirType())

        val  windowsType = chPutData.getWindowsType()
        // The stored window byte is used directly as an index into WINDOWS_TYPE_LIST.
        mFirWindowType.text = WINDOWS_TYPE_LIST[  windowsType .toInt()]

        // The returned preset is ignored here; the call only sets whether the field is editable.
        // The displayed value is the stored attdB plus 21, so a stored 33 shows "54".
        attDbRefresh( windowsType .toInt())
        mAttDb.setText(chPutData.getAttdB().plus(21).toString())


        // The seek bar works in progress units mapped by HighLowHelper, while the text shows the
        // raw stored frequency.
        mHighSeek.setProgress( HighLowHelper.valueChangeSeekPro( chPutData.getHighFreq().toInt()) , false)
        mHighNum.text =  chPutData.getHighFreq().toString()

        mLowSeek.setProgress(HighLowHelper.valueChangeSeekPro(chPutData.getLowFreq().toInt()), false)
        mLowNum.text =  chPutData.getLowFreq().toString()
    }


    /**
     * Enables the attenuation field only for Kaiser and returns the fixed preset for the other
     * windows. For example, Hamming (3) returns 32, which the window dialog shows as 53 after
     * adding 21. Kaiser and any unknown index return 0.
     */
    private fun attDbRefresh( windowsType: Int): Byte {
        mAttDb.isEnabled = windowsType == 1   //仅Kaiser窗口可编辑attdB
        mAttDbBar.alpha = if (mAttDb.isEnabled) 1f else 0.4f
        var attDb = 0
        when(windowsType){
            0 ->{ attDb = 0}
            1 -> {}
            2 -> {attDb = 22}
            3 -> {attDb = 32}
            4 -> {attDb = 54}
            5 -> {attDb = 69}
        }
        return attDb.toByte()
    }

    /**
     * The through icon is tinted with the lock color when selected and white otherwise.
     */
    private fun  throughUiRefresh(){
        if ( mFirThrough.isSelected) {
            mFirThrough.drawable.setTint( ContextCompat.getColor( getApp(), R.color.main_lock ))
        }else{
            mFirThrough.drawable.setTint( ContextCompat.getColor( getApp(), R.color.white ))
        }
    }

    /**
     * Type codes at or past the list size are ignored without touching the views. Code 0 shows
     * only the low bar, 1 shows both bars and 2 shows only the high bar; invisible keeps each
     * bar's layout space.
     */
    private  fun firTypeRefresh( firType:Byte){
        if( firType  >= FIR_TYPE_LIST.size ) return;
        mFirType.text = FIR_TYPE_LIST[firType.toInt()]
        when (firType){
            0.toByte() -> {
                mLowBar.visible()
                mHighBar.invisible()
            }
            1.toByte() ->{
                mLowBar.visible()
                mHighBar.visible()
            }
            2.toByte() -> {
                mLowBar.invisible()
                mHighBar.visible()
            }
        }
    }

    /**
     * refreshFirHelper sets the select icon again from stored filter_type. The stored data must
     * therefore already reflect the toggle, through onFreOrFirListener, or the icon reverts to its
     * stored state.
     */
    private fun setFirBarEnabledUI() {
        mFirInfoBar.alpha = if ( mFirSelIcon.isSelected) 1f else .6f
        setEnabledSelState()
        refreshFirHelper(ChType.OUT_CH)
    }

    /**
     * Enables or disables every FIR control together, so no single control can be edited while the
     * filter is off.
     */
    private fun setEnabledSelState(){
        if (mFirSelIcon.isSelected){
            //启用过滤器，所有的UI控件有效
            mFirInfoBar.alpha = 1f
            mHighSeek.isEnabled = true
            mHighLess.isEnabled = true
            mHighPlus.isEnabled = true

            mLowSeek.isEnabled = true
            mLowLess.isEnabled = true
            mLowPlus.isEnabled = true

            mFirSelIcon.isSelected = true
            mFirThrough.isEnabled = true
            mFirType.isEnabled = true
            mAttDb.isEnabled = true
            mFirWindowType.isEnabled = true
        } else{
            //过滤器禁用 ， 所有的UI控制件禁用
            mFirInfoBar.alpha = .6f
            mHighSeek.isEnabled = false
            mHighLess.isEnabled = false
            mHighPlus.isEnabled = false

            mLowSeek.isEnabled = false
            mLowLess.isEnabled = false
            mLowPlus.isEnabled = false

            mFirSelIcon.isSelected = false
            mFirThrough.isEnabled = false
            mFirType.isEnabled = false
            mAttDb.isEnabled = false
            mFirWindowType.isEnabled = false
        }
    }

    private fun initView() {
        // The listener is notified before the UI refresh, which matters for the stored-data read
        // in setFirBarEnabledUI.
        mFirSelIcon.setOnClickListener {
            mFirSelIcon.isSelected = !mFirSelIcon.isSelected
            onFreOrFirListener?.invoke( mFirSelIcon.isSelected )
            setFirBarEnabledUI()
        }


        // A through toggle reports only isThrough and is sent at once.
        mFirThrough.setOnClickListener {
            mFirThrough.isSelected = !mFirThrough.isSelected
            throughUiRefresh()
            onFirChangeListener?.invoke( mFirThrough.isSelected, null,  null, null, null, null )
            onFirSendDataListener?.invoke()

        }


        mFirType.clickWithTrigger {
            showFirTypeDialog(mFirType)
        }

        mFirWindowType.clickWithTrigger {
            showWindowTypeDialog(mFirWindowType)
        }


        mHighSeek.setOnRangeChangedListener(object: OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // Converts the left thumb's progress to a frequency. It is reported on every move
                // but only sent in onStopTrackingTouch.
                val value = HighLowHelper.seekProChangeValue(leftValue.toInt())
                mHighNum.text = value.toString()
                onFirChangeListener?.invoke(  null, null,
                    value .toShort(), null, null, null)
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                onFirSendDataListener?.invoke()
            }
        })
        // Progress is limited to 100 to 400 units with no step. The start position is the progress
        // that HighLowHelper maps for a value of 100.
        mHighSeek.setRange(100f, 400f, 0f)
        mHighSeek.setProgress( HighLowHelper.valueChangeSeekPro(100))
        mHighLess.setOnClickListener {
            // Moves down one progress unit, clamped at minProgress, so pressing minus at 100 stays
            // at 100. The value is then reported and sent at once, without waiting for a touch
            // release.
            val progress = Math.max(mHighSeek.minProgress.toInt(), mHighSeek.leftSeekBar.progress.toInt() - 1)
            mHighSeek.setProgress( progress.toFloat())
            onFirChangeListener?.invoke(  null, null,
                HighLowHelper.seekProChangeValue(progress).toShort(), null, null, null)
            onFirSendDataListener?.invoke()
        }

        mHighPlus.setOnClickListener {
            // Moves up one progress unit, clamped at maxProgress, so pressing plus at 400 stays at
            // 400.
            val progress = Math.min(mHighSeek.maxProgress.toInt(), mHighSeek.leftSeekBar.progress.toInt() +1 )
            mHighSeek.setProgress( progress.toFloat())
            onFirChangeListener?.invoke(  null, null,
                HighLowHelper.seekProChangeValue(progress).toShort(), null, null, null)
            onFirSendDataListener?.invoke()
        }

        //低切
        mLowSeek.setOnRangeChangedListener(object: OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // Same flow as the high seek bar, but the value goes into the lowFreq slot.
                val value = HighLowHelper.seekProChangeValue(leftValue.toInt())
                mLowNum.text = value.toString()
                onFirChangeListener?.invoke(  null, null,
                    null, value .toShort(), null, null)
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                onFirSendDataListener?.invoke()
            }
        })
        // Uses the same 100 to 400 progress range and start position as the high bar.
        mLowSeek.setRange(100f, 400f, 0f)
        mLowSeek.setProgress( HighLowHelper.valueChangeSeekPro(100))
        mLowLess.setOnClickListener {
            val progress = Math.max(mLowSeek.minProgress.toInt(), mLowSeek.leftSeekBar.progress.toInt() - 1)
            mLowSeek.setProgress( progress.toFloat())
            onFirChangeListener?.invoke(  null, null,
                null, HighLowHelper.seekProChangeValue(progress).toShort(), null, null)
            onFirSendDataListener?.invoke()
        }

        mLowPlus.setOnClickListener {
            val progress = Math.min(mLowSeek.maxProgress.toInt(), mLowSeek.leftSeekBar.progress.toInt() +1 )
            mLowSeek.setProgress( progress.toFloat())
            onFirChangeListener?.invoke(  null, null,
                null, HighLowHelper.seekProChangeValue(progress).toShort(),  null, null)
            onFirSendDataListener?.invoke()
        }
    }


    private fun showFirTypeDialog(mTextView: TextView) {
        QMUIDialog.MenuDialogBuilder(mContext)
            .setSkinManager(QMUISkinManager.defaultInstance( mContext))
            .addItems( FIR_TYPE_LIST  ) { dialog, which ->
                mTextView.text = FIR_TYPE_LIST[which]
                // The chosen index is kept in the view's tag and also sent as the filter type
                // byte, so the list order defines the codes.
                mTextView.tag = which
                // The change is reported before firTypeRefresh, and both happen before the send
                // signal.
                onFirChangeListener?.invoke(  null, which.toByte(), null,
                                                                 null,  null, null)
                firTypeRefresh(which.toByte()) ;
                onFirSendDataListener?.invoke()
                dialog.dismiss()
            }
            .create(  R.style.MyDialog ).apply {
                show()
            }
    }


    private fun showWindowTypeDialog(mTextView: TextView) {
        QMUIDialog.MenuDialogBuilder(mContext)
            .setSkinManager(QMUISkinManager.defaultInstance( mContext))
            .addItems( WINDOWS_TYPE_LIST  ) { dialog, which ->
                val attDb = attDbRefresh(  which)
                mTextView.text = WINDOWS_TYPE_LIST[which]
                mAttDb.setText(attDb.plus(21).toString())

                onFirChangeListener?.invoke( null, null, null, null, which.toByte(),
                                                                     attDb)
                onFirSendDataListener?.invoke()

                dialog.dismiss()
            }
            .create(  R.style.MyDialog ).apply {
                show()
            }
    }

    companion object{
        /**
         * Each array index is the type byte that refreshFirHelper reads and the dialog sends.
         */
        val FIR_TYPE_LIST = arrayOf(
            "LPF",    //0
            "BPF",    //1
            "HPF",    //2
        )

        /**
         * Each array index is the window byte. Index 1 (Kaiser) is the only window whose
         * attenuation can be edited in attDbRefresh.
         */
        val WINDOWS_TYPE_LIST = arrayOf(
            "RECT",    //0
            "Kaiser",  //1
            "Hanning", //2
            "Hamming", //3
            "Blackman", //4
            "Blackman-Harris"  //5
            )

    }

    /**
     * Has no body; initView already attaches all listeners during init.
     */
    private fun initListener(){

    }
}
