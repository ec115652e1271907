/*
 * Shows scene slot files in a RecyclerView, one item_model_sel row per FileScenesBean with its
 * number and name. notifyData swaps in a whole new list and redraws every row. A row tap passes
 * its position and bean to the listener set by setItemClickListener; with no listener set, a tap
 * does nothing.
 */
package com.example.mixer48.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.mixer48.R
import com.example.mixer48.util.FileScenesBean

/**
 * The scene slot files on the phone: number and stored name per row.
 */
class SceneFileAdapter(var mDataList: ArrayList<FileScenesBean>) :
    RecyclerView.Adapter<SceneFileAdapter.MyViewHolder>() {

    private var mItemClickListener: ((position: Int, bean: FileScenesBean) -> Unit)? = null

    fun setItemClickListener(listener: (position: Int, bean: FileScenesBean) -> Unit) {
        mItemClickListener = listener
    }

    fun notifyData(list: ArrayList<FileScenesBean>) {
        // Keeps the given list itself rather than a copy, so later changes to that list appear on
        // the next redraw.
        mDataList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_model_sel, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = mDataList[position]
        holder.mSerialNum.text = bean.mNum.toString()
        holder.mName.text = bean.mName
        // Position is captured when the row is bound, not read at tap time. ImportDialog passes it
        // on to FileManager.readFile as the slot index.
        holder.itemView.setOnClickListener { mItemClickListener?.invoke(position, bean) }
    }

    class MyViewHolder(holderView: View) : RecyclerView.ViewHolder(holderView) {
        val mSerialNum: TextView = holderView.findViewById(R.id.serial_num)
        val mName: TextView = holderView.findViewById(R.id.model_name)
    }
}
