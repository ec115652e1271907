/*
 * Shows a list of strings as rows of spinner_item, one string per row in its icon TextView. Row
 * views are reused through a ViewHolder stored in the view's tag.
 */
package com.example.mixer48.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.example.mixer48.R

class SysIconChooseAdapter(val mContext: Context, var mData: ArrayList<String>) : BaseAdapter() {
    private var mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): Any {
        return mData[position]
    }

    /**
     * The id is simply the position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A new view is inflated and tagged with its holder; a reused convertView yields its holder
     * from the tag, so findViewById runs once per view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var converVie = convertView
        val holder: ViewHolder
        if (converVie == null) {
            converVie = mLayoutInflater.inflate(R.layout.spinner_item, null)
            holder = ViewHolder(converVie!!)
            converVie.tag = holder
        } else {
            holder = converVie.tag as ViewHolder
        }
        holder.mIcon.text = mData[position]
        return converVie
    }

    class ViewHolder(view: View) {
        var mIcon: TextView

        init {
            mIcon = view.findViewById(R.id.icon)
        }
    }
}
