/*
 * Holds a mixer's system settings and fills them from one fixed-layout byte buffer. byteToSys108
 * moves a single cursor through the buffer in order: it reads single-byte fields directly, decodes
 * multi-byte numbers through DXManagerData.mTransform, and copies byte arrays. It hands sub-slices
 * to the nested AudioTrack and Public_PG_Name objects to decode. After the program names it skips
 * a block of bytes, and it reads channel volume ranges only when Constants.DEVICE_ID is 25 and
 * enough bytes remain. Every field is a plain mutable var, and each decode overwrites it in place.
 */
package com.example.mixer48.comunicate.bean

import com.example.hmdevice8080.common.Constants
import com.example.mixer48.managers.DXManagerData
import timber.log.Timber

class SysDeviceData {
    var power_on:Byte = 0
    var language:Byte = 0
    var lock:Byte = 0
    var copyrightflg:Byte = 0
    var mute:Byte = 0
    var loadid:Byte = 0
    var saveid:Byte	= 0
    var curid:Byte = 0
    var deviceid:Byte = 0
    var unit_q:Byte = 0
    var unit_d:Byte = 0
    var blacklight:Byte = 0
    var initsystem:Byte = 0
    var initwifi:Byte = 0
    var audiosource:Byte = 0
    var videosource:Byte = 0
    var musvolmax:Byte = 0
    var effvolstart:Byte = 0
    var micvolstart:Byte = 0
    var musvolstart:Byte = 0
    var poweronset:Short = 0
    var poweroncnt:Short = 0
    var password:ByteArray = ByteArray(8)
    var lockpassword:ByteArray = ByteArray(8)

    var mAudioTrack:AudioTrack = AudioTrack()
    var pcinlink:ByteArray=ByteArray(16)
    var pcoutlink:ByteArray=ByteArray(16)
    var version:ByteArray=ByteArray(16)
    /**
     * Thirteen program-name slots, each later given its own 16-byte buffer by byteToSys108.
     */
    var S_PG_Name:Array<Public_PG_Name> = Array(13,{ Public_PG_Name()})
    var wifi_name:ByteArray=ByteArray(16)
    var wifi_password:ByteArray=ByteArray(16)
    var	Rs232BaudRate:Byte = 0	 //rs232
    var	CaremaBaudrate:Byte = 0
    var	phpower:Byte = 0
    var	OutSensi:Byte = 0
    var sensibility:Int=0
    var gpio:Array<GpioStruct> = Array(6,{ GpioStruct()})
    /**
     * Filled by byteToSys108 only on device id 25 with a long enough buffer; otherwise it keeps
     * its previous values.
     */
    var mChRange:ChRange = ChRange()
    var password4:ByteArray = ByteArray(8)
    var inlink:Double = 0.0
    var outlink:Double = 0.0
    var empty1:ByteArray = ByteArray(2)

    var automix_workmode:ByteArray=ByteArray(16)
    var automix_priority:ByteArray=ByteArray(16)
    var automix_volume:ByteArray=ByteArray(16)
    var automix_slope:Byte = 0
    var automix_thr:Byte = 0
    var automix_En:Byte = 0
    var automix_Mute:Byte = 0
    var automix_time:Short = 0
    var automix_Gain:Short = 0
    var empty6:ByteArray = ByteArray(4)
    var micvolmax:Byte = 0
    var effvolmax:Byte = 0
    var effvol:Byte = 0
    var	micvol:Byte = 0
    var	musvol:Byte = 0
    var	workmode:Byte = 0
    var	operationmode:Byte = 0
    var effmode:Byte = 0
    var empty0:Byte = 0
    var screensaver:  Short = 0

    /**
     * The layout is positional, so reordering any read shifts every later field. Only the
     * channel-range read checks the length; a buffer shorter than 544 bytes makes indexing or
     * System.arraycopy throw partway, leaving earlier fields already overwritten. The 20 single
     * bytes occupy offsets 0 to 19.
     */
    fun byteToSys108(data:ByteArray){
        var pos =0
        this.power_on = data[pos]
        pos++
        language = data[pos]
        pos++
        lock = data[pos]
        pos++
        copyrightflg = data[pos]
        pos++
        mute = data[pos]
        pos++
        loadid = data[pos]
        pos++
        saveid = data[pos]
        pos++
        curid = data[pos]
        pos++
        deviceid = data[pos]
        pos++
        unit_q = data[pos]
        pos++
        unit_d = data[pos]
        pos++
        blacklight = data[pos]
        pos++
        initsystem = data[pos]
        pos++
        initwifi = data[pos]
        pos++
        audiosource = data[pos]
        pos++
        videosource = data[pos]
        pos++
        musvolmax = data[pos]
        pos++
        effvolstart = data[pos]
        pos++
        micvolstart = data[pos]
        pos++
        musvolstart = data[pos]
        pos++
        val temptValue = ByteArray(2)
        System.arraycopy(data,pos, temptValue, 0, temptValue.size)
        pos+=temptValue.size
        poweronset = DXManagerData.mTransform.ByteArrayToShort(temptValue)
        System.arraycopy(data,pos, temptValue, 0, temptValue.size)
        pos +=temptValue.size
        poweroncnt = DXManagerData.mTransform.ByteArrayToShort(temptValue)
        var i = 0
        // Starting i at 1 makes the loop run for i = 1..8, filling password[0..7] from offsets
        // 24–31; lockpassword then takes offsets 32–39 the same way.
        i++
        while (i in 1..8) {
            password[i-1] = data[pos]
            pos++
            i++
        }
        i=0
        i++
        while (i in 1..8) {
            lockpassword[i-1] = data[pos]
            pos++
            i++
        }
        // The audio-track block is bytes 40–47, decoded by AudioTrack.refreshAudioTrackData.
        val temptTrackBuff = ByteArray(8)
        System.arraycopy(data,pos, temptTrackBuff, 0, temptTrackBuff.size)
        pos += temptTrackBuff.size
        mAudioTrack.refreshAudioTrackData(temptTrackBuff)
        // Copied into the existing arrays rather than replacing them, so anyone holding these
        // arrays sees the new bytes: pcinlink 48–63, pcoutlink 64–79, version 80–95, wifi_name
        // 96–111, wifi_password 112–127.
        System.arraycopy(data,pos,pcinlink,0,pcinlink.size)
        pos +=pcinlink.size
        System.arraycopy(data,pos,pcoutlink,0,pcoutlink.size)
        pos +=pcoutlink.size
        System.arraycopy(data,pos,version,0,version.size)
        pos +=version.size// 16
        System.arraycopy(data,pos,wifi_name,0,wifi_name.size)
        pos +=wifi_name.size// 16
        System.arraycopy(data,pos,wifi_password,0,wifi_password.size)
        pos +=wifi_password.size// 16
        // Four single bytes at offsets 128–131.
        this.Rs232BaudRate =data[pos]
        pos++
        this.CaremaBaudrate =data[pos]
        pos++
        this.phpower =data[pos]
        pos++
        this.OutSensi =data[pos]
        pos++
        val tempIntBuff = ByteArray(4)
        System.arraycopy(data,pos,tempIntBuff,0,tempIntBuff.size)
        pos += tempIntBuff.size
        // Built from the four bytes at 132–135.
        sensibility = DXManagerData.mTransform.ByteArrayToInt(tempIntBuff)

        System.arraycopy(data,pos,automix_workmode,0,automix_workmode.size)
        pos +=automix_workmode.size// 16
        System.arraycopy(data,pos,automix_priority,0,automix_priority.size)
        pos +=automix_priority.size// 16
        System.arraycopy(data,pos,automix_volume,0,automix_volume.size)
        pos +=automix_volume.size// 16
        // The three 16-byte automix arrays end at 183; these fields occupy 184–191.
        automix_slope = data[pos]
        pos++
        automix_thr = data[pos]
        pos++
        automix_En = data[pos]
        pos++
        automix_Mute = data[pos]
        pos++
        System.arraycopy(data,pos,temptValue,0,temptValue.size)
        pos += temptValue.size
        automix_time = DXManagerData.mTransform.ByteArrayToShort(temptValue)
        System.arraycopy(data,pos,temptValue,0,temptValue.size)
        pos += temptValue.size
        automix_Gain = DXManagerData.mTransform.ByteArrayToShort(temptValue)

        for (pgname in S_PG_Name){
            // A fresh buffer per name is required because refreshPgName keeps the reference
            // instead of copying; one shared buffer would leave all 13 names equal to the last
            // one. Names span 192–399.
            var temptPgNameBuff = ByteArray(Public_PG_Name.NAME_BUFF_SIZE)
            System.arraycopy(data,pos, temptPgNameBuff, 0, temptPgNameBuff.size)
            pgname.refreshPgName(temptPgNameBuff)
            pos += Public_PG_Name.NAME_BUFF_SIZE
        }
        // With the fixed layout, pos is 400 here.
        Timber.d( " ${pos}" )
        // Bytes 400–543 are skipped and not decoded.
        pos +=144

        // Channel volume ranges (min/max pairs) are only present for device id 25
        val temptChRangeBuff = ByteArray(32)
        if(Constants.DEVICE_ID == 25.toByte()){
            // Needs at least 576 bytes; with a shorter buffer, mChRange is left unchanged and pos
            // stays at 544.
            if (pos+32<=data.size) {
                System.arraycopy(data,pos,temptChRangeBuff,0,temptChRangeBuff.size)
                // Each range consumes a min byte and then a max byte. Input ranges come first,
                // then output ranges; together they must not exceed 16 pairs, or
                // temptChRangeBuff[sitem + 1] goes out of bounds.
                var sitem =0
                var index = 0
                while (index < mChRange.mInVolRange.size) {
                    mChRange.mInVolRange[index].min = temptChRangeBuff[sitem]
                    mChRange.mInVolRange[index].max = temptChRangeBuff[sitem + 1]
                    sitem=sitem.inc()
                    sitem=sitem.inc()
                    index++
                }
                for (volRange in mChRange.mOutVolRange) {
                    volRange.min = temptChRangeBuff[sitem]
                    volRange.max = temptChRangeBuff[sitem + 1]
                    sitem= sitem.inc()
                    sitem= sitem.inc()
                }
                pos +=temptChRangeBuff.size
            }
        }
        // Logs the final cursor: 576 when ranges were read, otherwise 544.
        Timber.d( "结束了 当前位置是 $pos" )
    }

    /**
     * A 16-byte program name. getPGNameBuf returns the stored array itself, so changing the
     * returned bytes changes the name.
     */
    class Public_PG_Name{
        companion object{
            const val NAME_BUFF_SIZE =16
        }
        var name:ByteArray =ByteArray(NAME_BUFF_SIZE)

        fun refreshPgName(buff:ByteArray){
            name=buff
        }
        fun getPGNameBuf():ByteArray{
            return name
        }
    }
    /**
     * Decodes an 8-byte block: enable at 0, default mic at 1, threshold at 2–3 through
     * ByteArrayToShort, then pause time, switch time, resend gap and resend count at 4–7.
     */
    class AudioTrack{
        var Track_Enable:Byte = 0 //1
        var Track_DefaultMic:Byte = 0 //1
        var Track_Threshold:Short = 0 //2
        var Track_Pause_Time:Byte = 0
        var Track_Switch_Time:Byte = 0
        var Track_ResendGap:Byte = 0
        var Track_ResendNum:Byte = 0
        /**
         * buff must hold at least 8 bytes, or indexing throws after some fields are already set.
         */
        fun refreshAudioTrackData(buff:ByteArray){
            var pos =0
            Track_Enable = buff[pos]
            pos++
            Track_DefaultMic = buff[pos]
            pos++
            val temptValue = ByteArray(2)
            System.arraycopy(buff,pos, temptValue, 0, temptValue.size)
            pos += temptValue.size
            Track_Threshold = DXManagerData.mTransform.ByteArrayToShort(temptValue)
            Track_Pause_Time = buff[pos]
            pos++
            Track_Switch_Time = buff[pos]
            pos++
            Track_ResendGap = buff[pos]
            pos++
            Track_ResendNum = buff[pos]
            pos++
        }
    }
}
