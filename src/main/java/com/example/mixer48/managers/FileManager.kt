/*
 * Saves and loads mixer scene snapshots as binary files: eight `.dx` and eight `.dap` slots in a
 * `scenes` folder under the app's external cache directory, with each slot's display name kept in
 * SPUtils under the file name. `initData` must run first, because it creates the files and fills
 * both slot lists. `writeFile` packs every input-channel buffer and then every output-channel
 * buffer from DXManagerData into one array and rewrites the chosen slot. `readFile` returns a
 * slot's raw bytes and remembers its index. `readFileUpdate` rereads that slot and splits the
 * bytes back into the channels in the same input-then-output order. `Constants.productIsDX` picks
 * which slot list every call uses.
 */
package com.example.mixer48.managers

import com.byteamaze.kotlinkit.extension.getApp
import com.example.hmdevice8080.common.Constants
import com.example.mixer48.util.ByteUtils
import com.example.mixer48.util.FileScenesBean
import com.example.mixer48.util.SPUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import timber.log.Timber

class FileManager {
    /**
     * `!!` makes construction, and so the first access of `instance`, throw if the external cache
     * directory is unavailable.
     */
    var ABSOLUTE_PATH: String? = getApp().externalCacheDir!!.absolutePath
    var LOCAL_DIR: File = File(ABSOLUTE_PATH, "scenes")
    var DX_ALL_FILE: ArrayList<FileScenesBean> = ArrayList()
    var DAP_ALL_FILE: ArrayList<FileScenesBean> = ArrayList()
    /**
     * Set by `readFile`, so `readFileUpdate` always reloads the slot that was read most recently.
     */
    var mReadFileIndex = 0

    companion object ONE {
        /**
         * `lazy` creates one shared FileManager, built on first access.
         */
        val instance: FileManager by lazy {
            FileManager()
        }
    }

    fun initData() {
        //初始化文件夹
        if (!LOCAL_DIR.exists()) {
            LOCAL_DIR.mkdirs()
        }
        // File names start at 1 while list positions start at 0, so list index 0 maps to `1.dx`
        // and `1.dap`.
        for (i in 1..8) {
            val dxFile = File(LOCAL_DIR.absolutePath, "$i.dx")
            val dapFile = File(LOCAL_DIR.absolutePath, "$i.dap")
            if (!dxFile.exists()) {
                dxFile.createNewFile()
            }
            if (!dapFile.exists()) {
                dapFile.createNewFile()
            }

            val sceneDxChBean = FileScenesBean()
            sceneDxChBean.mNum = i
            // The stored name is looked up by file name, for example "3.dap"; a missing or
            // non-string value becomes an empty name.
            sceneDxChBean.mName = (SPUtils.get(sceneDxChBean.getApp(), dxFile.name, "") as? String) ?: ""
            sceneDxChBean.mFile = dxFile
            DX_ALL_FILE.add(sceneDxChBean)
            val sceneDapChBean = FileScenesBean()
            sceneDapChBean.mNum = i
            sceneDapChBean.mName = (SPUtils.get(sceneDapChBean.getApp(), dapFile.name, "") as? String) ?: ""
            sceneDapChBean.mFile = dapFile
            DAP_ALL_FILE.add(sceneDapChBean)
        }
    }

    //写文件
    fun writeFile(fileIndex: Int, name: String): Boolean {
        //场景全部数据
        val sceneDatas = ByteArray(DXManagerData.DX_IN_CH_MAX * DXManagerData.DX_IN_STRUCTURE_SIZE +
            DXManagerData.DX_OUT_CH_MAX * DXManagerData.DX_OUT_STRUCTURE_SIZE)
        val inChDataList = DXManagerData.INSTANCE.getChPutDataList(ChType.IN_CH)
        // Running write offset; input channels are copied before output channels, which is the
        // layout `readFileUpdate` expects.
        var allLength = 0
        for (putDataBean in inChDataList) {
            putDataBean.getAllDataBuf { index, bytes ->
                System.arraycopy(bytes, 0, sceneDatas, allLength, bytes.size)
                allLength += bytes.size
            }
        }
        val outChDataList = DXManagerData.INSTANCE.getChPutDataList(ChType.OUT_CH)
        for (putDataBean in outChDataList) {
            putDataBean.getAllDataBuf { index, bytes ->
                System.arraycopy(bytes, 0, sceneDatas, allLength, bytes.size)
                allLength += bytes.size
            }
        }
        Timber.d("大青蛙大全 写buf》${ByteUtils.bytes2HexStr(sceneDatas)}")
        try {
            val mAllFile = if (Constants.productIsDX) DX_ALL_FILE else DAP_ALL_FILE
            val oldFile = mAllFile[fileIndex].mFile
            val oldPath = oldFile.absolutePath
            // The old file is deleted and a fresh File is made for the same path before the full
            // snapshot is written.
            oldFile.delete()
            mAllFile[fileIndex].mFile = File(oldPath)
            if (!mAllFile[fileIndex].mFile.exists()) {
                mAllFile[fileIndex].mFile.createNewFile()
            }
            FileOutputStream(mAllFile[fileIndex].mFile).use { it.write(sceneDatas) }
            // Saving the name under the file name lets `initData` restore it on the next start.
            SPUtils.put(getApp(), oldFile.name, name)
            mAllFile[fileIndex].mName = name
            Timber.d("写文件对应名字:${SPUtils.get(getApp(), oldFile.name, "")}")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    //读文件
    @Throws(IOException::class)
    fun readFile(fileIndex: Int): ByteArray? {
        val mAllFile = if (Constants.productIsDX) DX_ALL_FILE else DAP_ALL_FILE
        // An index at or past the list size returns null and leaves `mReadFileIndex` unchanged.
        if (fileIndex >= mAllFile.size) {
            return null
        }
        mReadFileIndex = fileIndex
        val file = mAllFile[fileIndex].mFile
        // An error while opening the file goes to the caller, while a read error is only printed
        // and the buffer is still returned.
        val inputStream = FileInputStream(file)
        val sceneDatas = ByteArray(1600)
        try {
            // One `read` call fills up to 1600 bytes, and any bytes it does not fill stay zero.
            inputStream.read(sceneDatas)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream.close()
        }
        return sceneDatas
    }

    fun readFileUpdate() {
        val mAllFile = if (Constants.productIsDX) DX_ALL_FILE else DAP_ALL_FILE
        if (mReadFileIndex >= mAllFile.size) {
            return
        }
        val file = mAllFile[mReadFileIndex].mFile
        val inputStream = FileInputStream(file)
        try {
            val dst = ByteArray(1600)
            inputStream.read(dst)
            val inChPutDatas = DXManagerData.INSTANCE.getChPutDataList(ChType.IN_CH)
            var readPos = 0
            // Input channel k takes the slice at k times DX_IN_STRUCTURE_SIZE, so with 2 inputs of
            // size 10, outputs start at offset 20.
            for (index in inChPutDatas.indices) {
                val inChBytes = ByteArray(DXManagerData.DX_IN_STRUCTURE_SIZE)
                System.arraycopy(dst, readPos, inChBytes, 0, inChBytes.size)
                inChPutDatas[index].refreshAllData(index, inChBytes)
                readPos += inChBytes.size
            }
            val outChPutDatas = DXManagerData.INSTANCE.getChPutDataList(ChType.OUT_CH)
            for (index in outChPutDatas.indices) {
                val outChBytes = ByteArray(DXManagerData.DX_OUT_STRUCTURE_SIZE)
                System.arraycopy(dst, readPos, outChBytes, 0, outChBytes.size)
                outChPutDatas[index].refreshAllData(index, outChBytes)
                readPos += outChBytes.size
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream.close()
        }
    }
}
