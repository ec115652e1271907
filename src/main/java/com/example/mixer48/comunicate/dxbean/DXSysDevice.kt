/*
 * Holds a DX device's system settings as typed fields and converts them to and from one flat byte
 * block. refreshAllData reads an incoming block field by field with a running offset, and
 * getAllDataToByteArray writes the same fields back in the same order, so the two must be changed
 * together. The stored program names feed both the model-name list and the current model name.
 * loadid, also exposed as mModeId, chooses which name is current. The input and output link maps
 * can be read, reset to 0..7, or packed on their own into a 16-byte buffer.
 */
package com.example.mixer48.comunicate.dxbean

import com.example.mixer48.comunicate.bean.BaseDeviceData
import com.example.mixer48.comunicate.bean.SysDeviceData
import com.example.mixer48.managers.DXManagerData
import timber.log.Timber

class DXSysDevice : BaseDeviceData() {

    /**
     * Looks up the program-name slot indexed by loadid and converts its bytes to text. loadid must
     * be 0 to 12: any other value, including a negative byte, falls outside the 13-entry array and
     * throws.
     */
    override fun getCurrentModelName(): String {
        //当前加载的Model名字
        val byteArray = S_PG_Name[loadid.toInt()].name
        return DXManagerData.mTransform.ByteArraytoString(byteArray, byteArray.size)
    }



    //以下是系统数据
    var power_on: Byte = 0
    var mode: Byte = 0
    var lock: Byte = 0
    var unit_q: Byte = 0
    var unit_d: Byte = 0
    var source: Byte = 0
    var chlevel = ByteArray(4)
    var deviceid: Byte = 0
    var language: Byte = 0
    var link: Byte = 0
    var blacklight: Byte = 0
    var loadid: Byte = 0
    var saveid: Byte = 0
    var poweroncnt: Short = 0
    var poweronset: Short = 0
    var copyrightflg: Byte = 0
    var unit_dd: Byte = 0
    var empty = ByteArray(2)
    var syspassword = ByteArray(8)
    var panelpassword = ByteArray(8)
    var onekeypassword = ByteArray(8)
    /**
     * By default each of the 8 link entries maps to its own index. refreshAllData overwrites these
     * arrays in place, while resetInLinkAndOutLink replaces them with new arrays.
     */
    var inlink = byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7)
    var outlink = byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7)

    var version = ByteArray(16)/* 设备类型和版本号 */
    /**
     * Thirteen program-name slots. This count sets how many NAME_BUFF_SIZE blocks are read and
     * written, and how many names nameList returns.
     */
    var S_PG_Name = Array(13) { SysDeviceData.Public_PG_Name() }/*预估十三个*/
    var baudrate: Byte = 0
    var Ifterface: Byte = 0
    var empty2 = ByteArray(6)
    var wifi_name = ByteArray(16)
    var wifi_password = ByteArray(16)
    //=================================================

    override val mMute: Byte
        get() {
        return 0x00
    }

    /**
     * Assigns fresh arrays rather than clearing the old ones, so arrays handed out earlier through
     * mInLink or mOutLink keep their previous contents.
     */
    override fun resetInLinkAndOutLink() {
        inlink = byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7)
        outlink = byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7)
    }

    override val mDeviceTypeVersion: String
        get() {
        return DXManagerData.mTransform.ByteArraytoString(version, version.size)
    }

    override val mInLink: ByteArray
        get() {
        // Returns the live array, not a copy, so a caller's edits flow straight into later
        // serialized buffers.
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

    override val mModelNameList: ArrayList<String>
        get() {
        return nameList
    }

    /**
     * Writing this changes loadid, which selects the current model name and is serialized at
     * offset 14.
     */
    override var mModeId: Byte
        get() {
        return loadid
    }
        set(value) {
        loadid = value
    }
    //==========================================================
    private val nameList: ArrayList<String>
        get() {
            // Builds a new list on every access, one entry per slot, in slot order.
            val templist = ArrayList<String>()
            for (n in S_PG_Name.indices) {
                var name = DXManagerData.mTransform.ByteArraytoString(S_PG_Name[n].name, S_PG_Name[n].name.size)
                // A slot whose bytes convert to an empty string gets a 1-based placeholder, e.g.
                // index 0 becomes "USER1" and index 12 becomes "USER13".
                if (name.isEmpty()) {
                    name = "USER" + (n + 1)
                }
                templist.add(name)
            }
            return templist
        }

    override fun refreshAllData(data: ByteArray) {
        //刷新设备全部数据
        var offset = 0
        power_on = data[offset++]
        mode = data[offset++]

        lock = data[offset++]
        unit_q = data[offset++]

        unit_d = data[offset++]
        source = data[offset++]

        System.arraycopy(data, offset, chlevel, 0, chlevel.size)
        offset += chlevel.size

        deviceid = data[offset++]
        language = data[offset++]
        link = data[offset++]
        blacklight = data[offset++]
        loadid = data[offset++]
        saveid = data[offset++]
        // One 2-byte scratch buffer serves both shorts. Each short is converted right after its
        // copy, so reusing the buffer does not mix their values.
        val tempByte = ByteArray(2)

        System.arraycopy(data, offset, tempByte, 0, tempByte.size)
        offset += 2
        poweroncnt = DXManagerData.mTransform.ByteArrayToShort(tempByte)

        System.arraycopy(data, offset, tempByte, 0, tempByte.size)
        offset += 2
        poweronset = DXManagerData.mTransform.ByteArrayToShort(tempByte)

        copyrightflg = data[offset++]
        unit_dd = data[offset++]

        System.arraycopy(data, offset, empty, 0, empty.size)
        offset += empty.size

        System.arraycopy(data, offset, syspassword, 0, syspassword.size)
        offset += syspassword.size

        System.arraycopy(data, offset, panelpassword, 0, panelpassword.size)
        offset += panelpassword.size

        System.arraycopy(data, offset, onekeypassword, 0, onekeypassword.size)
        offset += onekeypassword.size

        System.arraycopy(data, offset, inlink, 0, inlink.size)
        offset += inlink.size

        System.arraycopy(data, offset, outlink, 0, outlink.size)
        offset += outlink.size

        System.arraycopy(data, offset, version, 0, version.size)
        offset += version.size
        for (name in S_PG_Name) {
            // Each slot is given its own freshly allocated buffer.
            val pgName = ByteArray(SysDeviceData.Public_PG_Name.NAME_BUFF_SIZE)
            System.arraycopy(data, offset, pgName, 0, pgName.size)
            offset += pgName.size
            name.refreshPgName(pgName)
        }

        Timber.d("DX系统解析数据结束了 $inlink  offset—> $offset  =====287")
    }

    /**
     * Writes the fields in the same order refreshAllData reads them. The buffer is sized by
     * DX_SYS_STRUCTURE_SIZE, and writing throws if that size is smaller than what the fields need.
     */
    override fun getAllDataToByteArray(): ByteArray {
        var offset = 0
        val data = ByteArray(DXManagerData.DX_SYS_STRUCTURE_SIZE)
        data[offset++] = power_on
        data[offset++] = mode
        data[offset++] = lock
        data[offset++] = unit_q
        data[offset++] = unit_d
        data[offset++] = source
        System.arraycopy(chlevel, 0, data, offset, chlevel.size)
        offset += chlevel.size
        data[offset++] = deviceid
        data[offset++] = language
        data[offset++] = link
        data[offset++] = blacklight
        data[offset++] = loadid
        data[offset++] = saveid
        // offset advances by whatever size ShortToByteArray returns, while refreshAllData always
        // consumes 2 bytes per short. The two layouts stay aligned only while that size is 2.
        var tempByte = DXManagerData.mTransform.ShortToByteArray(poweroncnt)
        System.arraycopy(tempByte, 0, data, offset, tempByte.size)
        offset += tempByte.size
        tempByte = DXManagerData.mTransform.ShortToByteArray(poweronset)
        System.arraycopy(tempByte, 0, data, offset, tempByte.size)
        offset += tempByte.size
        data[offset++] = copyrightflg
        data[offset++] = unit_dd
        System.arraycopy(empty, 0, data, offset, empty.size)
        offset += empty.size
        System.arraycopy(syspassword, 0, data, offset, syspassword.size)
        offset += syspassword.size
        System.arraycopy(panelpassword, 0, data, offset, panelpassword.size)
        offset += panelpassword.size
        System.arraycopy(onekeypassword, 0, data, offset, onekeypassword.size)
        offset += onekeypassword.size
        System.arraycopy(inlink, 0, data, offset, inlink.size)
        offset += inlink.size
        System.arraycopy(outlink, 0, data, offset, outlink.size)
        offset += outlink.size
        System.arraycopy(version, 0, data, offset, version.size)
        offset += version.size
        for (name in S_PG_Name) {
            val pgNameBuf = name.getPGNameBuf()
            System.arraycopy(pgNameBuf, 0, data, offset, pgNameBuf.size)
            offset += pgNameBuf.size
        }

        Timber.d("Dx系列 系统数据buf偏移位 $offset")
        return data
    }

    /**
     * Packs the two link maps alone: inlink in bytes 0–7 and outlink in bytes 8–15, matching their
     * order at offsets 48–63 of the full block.
     */
    override fun getInOutLinkDataBuf(): ByteArray {
        val buffer = ByteArray(16)
        var offset = 0

        System.arraycopy(inlink, 0, buffer, offset, inlink.size)
        offset += inlink.size

        System.arraycopy(outlink, 0, buffer, offset, outlink.size)
        offset += outlink.size

        return buffer
    }
}
