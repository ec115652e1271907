/*
 * Supplies the output-channel side of InOutBaseAdapter, with all data held in DXManagerData: rows
 * come from the OUT_CH bean list, link bytes from the device's mOutLink, and per-channel beans
 * from getChPutData. Link edits go to setLinkAndSend with false as the in/out selector, matching
 * getIsIn. Link updates come back through upDataLink, which reports the affected rows to refresh.
 */
package com.example.mixer48.adapter

import android.content.Context
import com.example.mixer48.R
import com.example.mixer48.comunicate.dxbean.InOutBaseBean
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData

class OutAdapter(context: Context) : InOutBaseAdapter(context) {
    /**
     * Starts at 8 rows; mDataSize reads and writes this same field.
     */
    var mItemSize = 8
    override var mDataSize: Int
        get() = mItemSize
        set(value) {
            mItemSize = value
        }
    /**
     * Read once when the adapter is built, while allChPutData calls getChPutDataList again on
     * every read.
     */
    var mOutData: Array<InOutBaseBean> = DXManagerData.INSTANCE.getChPutDataList(ChType.OUT_CH)
    override var mData: Array<InOutBaseBean>
        get() = mOutData
        set(value) {
            mOutData = value
        }

    override val inOrOutLink: ByteArray
        get() = DXManagerData.INSTANCE.mSysDevice.mOutLink

    override fun inOrOutUpLinkData(chPosition: Int) {
        // The callback receives the affected row positions, which are refreshed one by one.
        DXManagerData.INSTANCE.upDataLink(false, chPosition) {
            it.forEach {
                // Each position reported back is refreshed with payload REFRESH_SEEK rather than a
                // plain rebind.
                notifyItemChanged(it, REFRESH_SEEK)
            }
        }

    }

    /**
     * Eight labels, "1" to "8".
     */
    override val linkText: ArrayList<String>
        get() = arrayListOf("1", "2", "3", "4", "5", "6", "7", "8")

    override val allChPutData: Array<InOutBaseBean>
        get() = DXManagerData.INSTANCE.getChPutDataList(ChType.OUT_CH)

    override fun getInOutPutData(chPosition: Int): InOutBaseBean =
            DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, chPosition)

    override fun setLinkChange(curPosition: Int, linkNum: Int) {
        DXManagerData.INSTANCE.setLinkAndSend(false, curPosition, linkNum)
    }

    override fun getIsIn(): Boolean = false

    /**
     * Maps an index to an icon band: 0..63 give ic_light0, then each step of 8 moves up one icon;
     * 70 gives ic_light1, and anything above 111 or below 0 gives ic_light7.
     */
    override fun getSelImage(index: Int): Int = when (index) {
        in 0..63 -> R.mipmap.ic_light0
        in 64..71 -> R.mipmap.ic_light1
        in 72..79 -> R.mipmap.ic_light2
        in 80..87 -> R.mipmap.ic_light3
        in 88..95 -> R.mipmap.ic_light4
        in 96..103 -> R.mipmap.ic_light5
        in 104..111 -> R.mipmap.ic_light6
        else -> R.mipmap.ic_light7
    }


}
