/*
 * Draws one row per input or output channel, showing the channel number, a link label, a mute
 * toggle, a vertical gain slider with a numeric readout, and a lamp image. Subclasses supply the
 * channel array, the link table and the write-back hooks. A bind with no payload redraws the whole
 * row, while the REFRESH_* payloads redraw only one part of it. User edits change mData in place,
 * pass to linked channels, and are sent through DXManagerData.INSTANCE.MSG_OBJ.sendInChannel.
 */
package com.example.mixer48.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.byteamaze.kotlinkit.extension.getApp
import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.common.Rx.clickWithTrigger
import com.example.mixer48.R
import com.example.mixer48.comunicate.dxbean.InOutBaseBean
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.util.ScreenUtils
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.jaygoo.widget.VerticalRangeSeekBar
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups

import timber.log.Timber

/**
 * 描述:两个适配器的基础数据
 */
abstract class InOutBaseAdapter(val mContext: Context) :
    RecyclerView.Adapter<InOutBaseAdapter.MyViewHolder>() {
    abstract var mDataSize: Int
    abstract var mData: Array<InOutBaseBean>
    abstract fun getIsIn(): Boolean
    abstract val allChPutData: Array<InOutBaseBean>
    abstract val inOrOutLink: ByteArray
    abstract val linkText: ArrayList<String>

    var onStartLinkSet: (() -> Unit)? = null
    /**
     * The raw gain minus this offset, divided by 10, gives the readout. For example, a raw 400
     * with offset 360 shows "4.0". The default 360 is the same value refreshInOrOutPutData picks
     * for DX.
     */
    var mOffsetNum: Int = 360


    abstract fun getInOutPutData(chPosition: Int): InOutBaseBean
    abstract fun inOrOutUpLinkData(chPosition: Int)

    abstract fun getSelImage(index: Int): Int

    abstract fun setLinkChange(curPosition: Int, linkNum: Int)


    class MyViewHolder internal constructor(holderView: View) :
        RecyclerView.ViewHolder(holderView) {
        @BindView(R.id.in_num_str)
        lateinit var mNum: TextView

        @BindView(R.id.in_link)
        lateinit var mLink: TextView

        @BindView(R.id.in_mute)
        lateinit var mMute: TextView

        @BindView(R.id.seek_bar)
        lateinit var mInSeek: VerticalRangeSeekBar

        @BindView(R.id.tv_in_num)
        lateinit var mInNum: TextView

        @BindView(R.id.in_one_ima)
        lateinit var mImage: ImageView

        init {
            ButterKnife.bind(this, holderView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_in_main, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Left empty because the payload overload below handles every bind, including full binds that
     * arrive with an empty payload list.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
    }

    /**
     * The row count comes from mDataSize, not mData.size, so refreshData can show fewer rows than
     * the array holds.
     */
    override fun getItemCount() = mDataSize

    override fun onBindViewHolder(holder: MyViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            initBindView(holder, position)
        } else {
            if (payloads.size > 0) {
                // Only the first payload is read, and a payload that is not an Int falls into the
                // empty else branch.
                when (payloads.first() as? Int) {
                    REFRESH_IMAGE -> {
                        // If the lamp index is out of range, the exception is logged and lamp
                        // stays 0, so the image for index 0 is shown.
                        var lamp: Byte = 0
                        try {
                            // The lamp list is chosen by the adapter's concrete type, not by
                            // getIsIn().
                            lamp = if (this is InMainAdapter)
                                DXManagerData.INSTANCE.mInLampList[position]
                            else
                                DXManagerData.INSTANCE.mOutLampList[position]
                        } catch (e: Exception) {
                            Timber.e("灯频图片获取越界")
                        }
                        holder.mImage.setImageResource(getSelImage(lamp.toInt()))
                    }
                    REFRESH_SEEK -> {
                        val gain: Int = mData[position].mGain
                        holder.mInSeek.setProgress(gain.toFloat(), false)
                        holder.mInNum.text = String.format("%.1f", ((gain - mOffsetNum) / 10.0f))
                    }
                    REFRESH_MUTE -> {
                        initMuteView(holder, position)
                    }
                    else -> {
                    }
                }
            }
        }

    }


    private fun initBindView(holder: MyViewHolder, position: Int) {
        holder.mNum.text = (position + 1).toString()

        initMuteView(holder, position)

        //设置增益数值
        val gain: Int = mData[position].mGain
        holder.mInNum.text = String.format("%.1f", ((gain - mOffsetNum) / 10.0f))

        // Link bytes are zero-based, so a stored 0 shows "Link1".
        holder.mLink.text = "Link" + (inOrOutLink[position] + 1)
        holder.mLink.setOnClickListener {
            showInLinkPopup(holder.mLink, position)
        }
        val verticalSeekBar = holder.mInSeek
        // With the matching offsets, DX covers 0..480 with offset 360, giving -36.0 to 12.0, and
        // other products cover 0..600 with offset 480, giving -48.0 to 12.0.
        if (Constants.productIsDX) {
            verticalSeekBar.setRange(0f, 480f, 0f)
        } else {
            verticalSeekBar.setRange(0f, 600f, 0f)
        }
        verticalSeekBar.setProgress(mData[position].mGain.toFloat(), false)
        verticalSeekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                holder.mInNum.text =
                    String.format("%.1f", ((leftValue.toInt() - mOffsetNum) / 10.0f))
                // The stored gain is taken from the left thumb's progress, while the readout above
                // uses leftValue.
                mData[position].mGain = verticalSeekBar.leftSeekBar.progress.toInt()
                // Linked channels are updated on every change, but the device message is sent only
                // when the drag ends.
                inOrOutUpLinkData(position)
            }

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                // Sends once per drag, on release, rather than on every slider step.
                DXManagerData.INSTANCE.MSG_OBJ.sendInChannel(position, getInOutPutData(position))
            }
        })
    }


    private fun initMuteView(holder: MyViewHolder, position: Int) {
        //设置Mute状态
        // A stored mute of 0 shows as selected. The click flips the selection and writes the byte
        // back the same way (selected 0, unselected 1).
        holder.mMute.isSelected = mData[position].mMute == 0.toByte()
        holder.mMute.clickWithTrigger(200) {
            holder.mMute.isSelected = !holder.mMute.isSelected
            mData[position].mMute = if (!holder.mMute.isSelected) 1 else 0
            DXManagerData.INSTANCE.MSG_OBJ.sendInChannel(position, getInOutPutData(position))
            // 同步Link通道的静音状态
            DXManagerData.INSTANCE.findLinkCorrespondPosition(getIsIn(), position) { list->
                list.forEach {
                    // For each linked index, the mute byte is copied from this channel's entry in
                    // the shared channel list, and then only that row's mute view is redrawn
                    // through the REFRESH_MUTE payload.
                    DXManagerData.INSTANCE
                        .getChPutDataList ( if(getIsIn()) ChType.IN_CH else ChType.OUT_CH )
                    .let { data ->
                        data[it].mMute=data[position].mMute
                        notifyItemChanged(it, REFRESH_MUTE)
                    }
                }
            }
        }
    }


    /**
     * 刷新列表里面的数据
     */
    fun refreshData(count: Int) {
        // Changes the row count and forces a full rebind of every row.
        mDataSize = count
        notifyDataSetChanged()
    }

    /**
     * 刷新Recyclerview里面的数值
     */
    fun refreshInOrOutPutData(data: Array<InOutBaseBean>) {
        mData = data
        // Keeps the offset matched to the slider range that initBindView sets for the same product
        // type.
        mOffsetNum = if (Constants.productIsDX) 360 else 480
        notifyDataSetChanged()
    }


    /**
     * Posts REFRESH_IMAGE to each visible row so that only the lamp images are redrawn, leaving
     * the sliders and mute state untouched.
     */
    fun refreshImage() {
        val itemCount = itemCount
        if (itemCount > 0) {
            repeat(itemCount) {
                notifyItemChanged(it, REFRESH_IMAGE)
            }
        }
    }

    private fun showInLinkPopup(linkView: TextView, curPosition: Int) {
        //显示popup
        var mNormalPopup: QMUIPopup? = null
        // mNormalPopup is declared before the listener so the lambda can dismiss the popup that is
        // assigned afterwards.
        val listener =
            AdapterView.OnItemClickListener { _, _, i, _ ->
                linkView.text =
                    "Link" + (i + 1)
                // The callback runs first, then the link is stored using the zero-based index i,
                // and then all channel data is reloaded, since a link change can affect other
                // rows. For example, picking the second item gives i = 1 and the label "Link2".
                onStartLinkSet?.invoke()
                setLinkChange(curPosition, i)
                refreshInOrOutPutData(allChPutData)
                mNormalPopup?.dismiss()
            }
        mNormalPopup = QMUIPopups.listPopup(
            mContext,
            linkView.width,
            ScreenUtils.getXmlDef(R.dimen.dp_120),
            SysIconChooseAdapter(mContext, linkText),
            listener
        )
            .animStyle(0)
            .preferredDirection(0)
            .shadow(false)
            .bgColor(ContextCompat.getColor(getApp(), R.color.white))
            .onDismiss {
            }
            .show(linkView)
    }

    /**
     * Payload codes for partial binds, which only need to differ from one another.
     */
    companion object {
        const val REFRESH_IMAGE = 101011
        const val REFRESH_SEEK = 520
        const val REFRESH_MUTE = 530

    }


}
