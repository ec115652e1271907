/*
 * Provides the input-channel form of InOutBaseAdapter. It reads input beans and the input link
 * bytes from the shared DXManagerData singleton, passes link edits and link refreshes to that
 * singleton with true as the first argument, and maps a level index to one of eight light images.
 */
package com.example.mixer48.adapter

import android.content.Context
import com.example.mixer48.R
import com.example.mixer48.comunicate.dxbean.InOutBaseBean
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData

class InMainAdapter(mContext: Context) : InOutBaseAdapter(mContext) {

    var mItemSize: Int = 4
    /**
     * Fetched once at construction, whereas allChPutData fetches the list again on every read.
     */
    var mInData: Array<InOutBaseBean> = DXManagerData.INSTANCE.getChPutDataList(ChType.IN_CH)

    /**
     * mDataSize is backed by mItemSize, so setting either changes the item count, which starts at
     * four.
     */
    override var mDataSize: Int
        get() = mItemSize
        set(value) { mItemSize = value }
    override var mData: Array<InOutBaseBean>
        get() = mInData
        set(value) { mInData = value }

    override val inOrOutLink: ByteArray get() = DXManagerData.INSTANCE.mSysDevice.mInLink
    override fun inOrOutUpLinkData(chPosition: Int) {
        DXManagerData.INSTANCE.upDataLink(true, chPosition) {
            for (i in it) {
                // Each returned index is refreshed with payload REFRESH_SEEK, which reaches the
                // payload form of onBindViewHolder.
                notifyItemChanged(i, REFRESH_SEEK)//通道更新
            }
        }
    }

    /**
     * One label for each of the four default items.
     */
    override val linkText: ArrayList<String> get() = arrayListOf("1", "2", "3", "4")

    override val allChPutData: Array<InOutBaseBean> get() = DXManagerData.INSTANCE.getChPutDataList(ChType.IN_CH)
    override fun getInOutPutData(chPosition: Int): InOutBaseBean = DXManagerData.INSTANCE.getChPutData(ChType.IN_CH, chPosition)
    override fun setLinkChange(curPosition: Int, linkNum: Int) {
        DXManagerData.INSTANCE.setLinkAndSend(true, curPosition, linkNum)
    }

    override fun getIsIn(): Boolean = true

    override fun getSelImage(index: Int): Int {
        // 0..69 all give ic_light0, and each later band is seven values wide except 98..106, which
        // is nine. For example, 100 gives ic_light5, and 114 or above, or any negative index,
        // falls to ic_light7.
        return when (index) {
            in 0..69 ->
                R.mipmap.ic_light0
            in 70..76 ->
                R.mipmap.ic_light1
            in 77..83 ->
                R.mipmap.ic_light2
            in 84..90 ->
                R.mipmap.ic_light3
            in 91..97 ->
                R.mipmap.ic_light4
            in 98..106 ->
                R.mipmap.ic_light5
            in 107..113 ->
                R.mipmap.ic_light6
            else ->
                R.mipmap.ic_light7
        }
    }

}
