/*
 * Holds a device's system settings as fields and converts them to and from a packed byte record.
 * refreshAllData reads the fields from a received buffer in a fixed order, and
 * getAllDataToByteArray writes them back in that same order, so the two must change together. The
 * link arrays, version text, device id and loaded preset are exposed through the BaseDeviceData
 * overrides. The loaded-preset byte doubles as the mode id and as the index into the preset name
 * list.
 */
package com.example.mixer48.comunicate.dapbean

import com.example.mixer48.comunicate.bean.BaseDeviceData
import com.example.mixer48.managers.DXManagerData
import timber.log.Timber

class DAPSysDevice:BaseDeviceData() {
    /**
     * Fields are declared in record order; power_on is byte 0 and mode through source follow at
     * bytes 1 to 5.
     */
    var power_on:Byte=0
    var mode:Byte=0
    var lock:Byte=0
    var unit_q:Byte=0
    var unit_d:Byte=0
    var source:Byte=0
    /**
     * Occupies record bytes 6 to 9; deviceid, language, link, blacklight, loadid and saveid then
     * take bytes 10 to 15.
     */
    var chlevel=ByteArray(4)
    var deviceid:Byte=0
    var language:Byte=0
    var link:Byte=0
    var blacklight:Byte=0
    var loadid:Byte=0
    var saveid:Byte=0
    /**
     * poweroncnt is stored at bytes 16 to 17 and poweronset at 18 to 19, both converted through
     * mTransform.
     */
    var poweroncnt:Short=0
    var poweronset:Short=0
    var copyrightflg:Byte=0
    var unit_dd:Byte=0
    var empty=ByteArray(2)
    /**
     * The three passwords sit at bytes 24, 32 and 40, eight bytes each.
     */
    var syspassword=ByteArray(8)
    var panelpassword=ByteArray(8)
    var onekeypassword=ByteArray(8)
    /**
     * Record bytes 48 to 55, with outlink at 56 to 63; both default to the identity mapping 0 to
     * 7.
     */
    var inlink:ByteArray=ByteArray(8){(0x00+it).toByte()}        //link是 连接到DAP的物理输入链接

    var outlink=ByteArray(8){(0x00+it).toByte()}

    var empty1=ByteArray(8)
    /**
     * Record bytes 72 to 87, turned into text by mDeviceTypeVersion.
     */
    var version=ByteArray(16)
    var re485baudrate:Byte=0
    var ipmode:Byte=0
    var empty2=ByteArray(2)
    /**
     * Last field, at bytes 92 to 95, so the packed record ends at offset 96.
     */
    var ip=ByteArray(4)

    override val mMute: Byte
        get() {
        return 0
    }

    /**
     * New arrays are assigned rather than refilled, so an array fetched earlier through mInLink or
     * mOutLink keeps its old contents and stops following later refreshAllData calls.
     */
    override fun resetInLinkAndOutLink() {
        inlink = ByteArray(8) { (0x00 + it).toByte() }        //link是 连接到DAP的物理输入链接
        outlink = ByteArray(8) { (0x00 + it).toByte() }
    }

    override val mDeviceTypeVersion: String
        get() {
        return DXManagerData.mTransform.ByteArraytoString(version,version.size)
    }

    override val mInLink: ByteArray
        get() {
        return inlink
    }

    override val mOutLink: ByteArray
        get() {
        return outlink
    }

    override val mDeviceId: Byte
        get() {
        return deviceid
    }

    /**
     * Thirteen names, USER0 to USER12, picked by loadid.
     */
    var S_PG_Name= arrayListOf<String>("USER0","USER1","USER2","USER3","USER4","USER5","USER6","USER7",
        "USER8","USER9","USER10","USER11","USER12")

    override val mModelNameList: ArrayList<String>
        get() {
        return S_PG_Name
    }

    /**
     * Reads and writes the same byte as loadid, so setting the mode id changes the preset name
     * returned below.
     */
    override var mModeId: Byte
        get() {
       return loadid
    }
        set(value) {
       loadid=value
    }

    /**
     * Needs at least 96 bytes, and any bytes past offset 96 are ignored. Arrays are filled in
     * place with arraycopy, so references handed out earlier still see the new values.
     */
    override fun refreshAllData(data: ByteArray) {
        var i=0
        power_on=data[i++]
        mode=data[i++]
        lock=data[i++]
        unit_q=data[i++]
        unit_d=data[i++]
        source=data[i++]
        System.arraycopy(data,i,chlevel,0,chlevel.size)
        i+=chlevel.size
        deviceid=data[i++]
        language=data[i++]
        link=data[i++]
        blacklight=data[i++]
        loadid=data[i++]
        saveid=data[i++]
        // One scratch array serves both shorts, and each is converted before the next copy
        // overwrites it.
        var tmp=ByteArray(2)
        System.arraycopy(data,i,tmp,0,tmp.size)
        i+=tmp.size
        poweroncnt=DXManagerData.mTransform.ByteArrayToShort(tmp)
        System.arraycopy(data,i,tmp,0,tmp.size)
        i+=tmp.size
        poweronset=DXManagerData.mTransform.ByteArrayToShort(tmp)
        copyrightflg=data[i++]
        unit_dd=data[i++]
        System.arraycopy(data,i,empty,0,empty.size)
        i+=empty.size
        System.arraycopy(data,i,syspassword,0,syspassword.size)
        i+=syspassword.size
        System.arraycopy(data,i,panelpassword,0,panelpassword.size)
        i+=panelpassword.size
        System.arraycopy(data,i,onekeypassword,0,onekeypassword.size)
        i+=onekeypassword.size
        System.arraycopy(data,i,inlink,0,inlink.size)
        i+=inlink.size
        System.arraycopy(data,i,outlink,0,outlink.size)
        i+=outlink.size
        System.arraycopy(data,i,empty1,0,empty1.size)
        i+=empty1.size
        System.arraycopy(data,i,version,0,version.size)
        i+=version.size
        re485baudrate=data[i++]
        ipmode=data[i++]
        System.arraycopy(data,i,empty2,0,empty2.size)
        i+=empty2.size
        System.arraycopy(data,i,ip,0,ip.size)
        i+=ip.size
        Timber.d("更新DAP 系统数据完成")
    }

    /**
     * The buffer is 288 bytes, but only the first 96 are written and the rest stay zero, so the
     * log line reports 96.
     */
    override fun getAllDataToByteArray(): ByteArray {
        var i=0
        var data=ByteArray(288)
        data[i++]=power_on
        data[i++]=mode
        data[i++]=lock
        data[i++]=unit_q
        data[i++]=unit_d
        data[i++]=source
        System.arraycopy(chlevel,0,data,i,chlevel.size)
        i+=chlevel.size
        data[i++]=deviceid
        data[i++]=language
        data[i++]=link
        data[i++]=blacklight
        data[i++]=loadid
        data[i++]=saveid
        var tmp=DXManagerData.mTransform.ShortToByteArray(poweroncnt)
        System.arraycopy(tmp,0,data,i,tmp.size)
        i+=tmp.size
        tmp=DXManagerData.mTransform.ShortToByteArray(poweronset)
        System.arraycopy(tmp,0,data,i,tmp.size)
        i+=tmp.size
        data[i++]=copyrightflg
        data[i++]=unit_dd
        System.arraycopy(empty,0,data,i,empty.size)
        i+=empty.size
        System.arraycopy(syspassword,0,data,i,syspassword.size)
        i+=syspassword.size
        System.arraycopy(panelpassword,0,data,i,panelpassword.size)
        i+=panelpassword.size
        System.arraycopy(onekeypassword,0,data,i,onekeypassword.size)
        i+=onekeypassword.size
        System.arraycopy(inlink,0,data,i,inlink.size)
        i+=inlink.size
        System.arraycopy(outlink,0,data,i,outlink.size)
        i+=outlink.size
        System.arraycopy(empty1,0,data,i,empty1.size)
        i+=empty1.size
        System.arraycopy(version,0,data,i,version.size)
        i+=version.size
        data[i++]=re485baudrate
        data[i++]=ipmode
        System.arraycopy(empty2,0,data,i,empty2.size)
        i+=empty2.size
        System.arraycopy(ip,0,data,i,ip.size)
        i+=ip.size
        Timber.d("DAP系列 系统数据buf偏移位 $i")
        return data
    }

    /**
     * 16 bytes, with inlink first and outlink second, the same order as bytes 48 to 63 of the full
     * record.
     */
    override fun getInOutLinkDataBuf(): ByteArray {
        var i=0
        var data=ByteArray(16)
        System.arraycopy(inlink,0,data,i,inlink.size)
        i+=inlink.size
        System.arraycopy(outlink,0,data,i,outlink.size)
        i+=outlink.size
        return data
    }

    /**
     * toInt keeps the sign, so only loadid 0 to 12 is in range; for example 3 gives USER3, while
     * 13 or any negative byte throws IndexOutOfBoundsException.
     */
    override fun getCurrentModelName(): String {
        return S_PG_Name[loadid.toInt()]
    }

}
