/*
 * RecyclerView adapter that lists ConnectWay entries, marks one as selected and reports it.
 * Entries arrive one at a time through addDeviceBean or all at once through resetData. mIndexSel
 * is the shared selection index: tapping a row sets it and redraws every row, onBindViewHolder
 * styles the matching row, and currentSelDeviceBean returns the entry at that index.
 */
package com.example.mixer48.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.byteamaze.kotlinkit.extension.getApp
import com.example.mixer48.R
import com.example.mixer48.util.ScreenUtils
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.zendavia.like.test.upnps.ConnectWay

class ConnectAdapter : RecyclerView.Adapter<ConnectAdapter.MyViewHolder>() {
    var mDataList = java.util.ArrayList<ConnectWay>()
    var mIndexSel = 0
    /**
     * Linear scan over the list: an entry repeating both mIp and mDeviceType is dropped without a
     * redraw, while the same IP with another type is added.
     */
    fun addDeviceBean(bean: ConnectWay) {
        for (way in mDataList) {
            if (way.mIp == bean.mIp && way.mDeviceType == bean.mDeviceType) {
                return
            }
        }
        mDataList.add(bean)
        notifyDataSetChanged()
    }

    /**
     * Adopts beanList itself as the backing list and moves the selection back to row 0.
     */
    fun resetData(beanList: java.util.ArrayList<ConnectWay>) {
        mDataList.clear()
        mIndexSel = 0;
        mDataList = beanList
        notifyDataSetChanged()
    }

    val currentSelDeviceBean: ConnectWay?
        get() =
            if (mDataList.size <= 0) null else mDataList[mIndexSel]

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): MyViewHolder { //创建ViewHolder返回每一项的布局
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_connect_sel, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int { //返回总条数
        return mDataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.mQMUIItem.text = "${getApp(this).getString(R.string.type_str)}：${mDataList[position].mDeviceType}"
        holder.mQMUIItem.detailText = "IP:${mDataList[position].mIp}"
        holder.mQMUIItem.orientation = 0
        holder.mQMUIItem.accessoryType = 3
        // Recycled holders may still carry the "selected" label from another row, so it is removed
        // before deciding again.
        holder.mQMUIItem.accessoryContainerView.removeAllViews()
        if (mIndexSel == position) {
            val view = TextView(getApp(this))
            view.text = getApp(this).getString(R.string.select_str)
            view.textSize = ScreenUtils.getXmlSp(R.dimen.sp_14).toFloat()
            view.setTextColor(ContextCompat.getColor(getApp(this), R.color.routing_point_sel))
            holder.mQMUIItem.addAccessoryCustomView(view)
            holder.mQMUIItem.setBackgroundResource(R.drawable.dialog_model_button_bg_sel)
        } else {
            holder.mQMUIItem.setBackgroundResource(R.drawable.dialog_model_button_bg_pre)
        }
        // Captures this bind's position; the full redraw rebinds every row, so the old selection
        // loses its label and background.
        holder.itemView.setOnClickListener { mIndexSel = position;notifyDataSetChanged() }
    }

    class MyViewHolder //实例化
        (holderView: View) : RecyclerView.ViewHolder(holderView) {
        @BindView(R.id.item_group_list)
        lateinit var mQMUIItem: QMUICommonListItemView

        init {
            ButterKnife.bind(this, holderView)
        }
    }
}
