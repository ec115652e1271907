/*
 * Lists mDataList from index 1 onward, each row with a 1-based serial number, and highlights the
 * tapped row. The first entry is never shown because getItemCount is size minus one and each row
 * reads position + 1; for ["a","b","c"] the rows are "1 b" and "2 c". mIndexSel counts shown rows,
 * not list indices, so row 0 stands for mDataList[1].
 */
package com.example.mixer48.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.example.mixer48.R

class DiaModelAdapter(val mDataList: ArrayList<String>) : RecyclerView.Adapter<DiaModelAdapter.MyViewHolder>() {
    var mIndexSel=0;

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): MyViewHolder { //创建ViewHolder返回每一项的布局
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_model_sel, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int { //返回总条数
        return mDataList.size-1
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) { //绑定ViewHolder中的item中的视图及视图内容
        holder.mSerialNum.text = (position+1).toString()
        holder.mModelName.text = mDataList[position+1]

        if(mIndexSel == position){
            holder.itemView.setBackgroundResource(R.color.dia_item_sel_bg)
        }else{
            holder.itemView.setBackgroundResource(R.color.white)
        }
        // Tapping stores this row's position and redraws all rows, so only one keeps the
        // dia_item_sel_bg colour.
        holder.itemView.setOnClickListener{
            mIndexSel = position;
            notifyDataSetChanged()
        }
    }

    class MyViewHolder(holderView: View) : RecyclerView.ViewHolder(holderView) {
        @BindView(R.id.serial_num)
        lateinit var mSerialNum: TextView
        @BindView(R.id.model_name)
        lateinit var mModelName: TextView
        @BindView(R.id.item_main)
        lateinit var mMain: ConstraintLayout

        init {
            ButterKnife.bind(this, holderView)
        }
    }
}
