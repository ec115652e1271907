/*
 * Defines what a device settings model must offer: serialise all data to bytes, reload it from a
 * received buffer, reset and expose the input and output link tables, and report mode names,
 * device id and mute byte. mModeId is the only writable property; the link arrays are read-only
 * references whose contents can still change.
 */
package com.example.mixer48.comunicate.bean

/**
 *  设备基础数据设定  命令数据
 */
abstract class BaseDeviceData {
    /**
     * 获取输入输出通道link数据
     */
    abstract fun getInOutLinkDataBuf():ByteArray

    /**
     * 获取所有数据
     */
    abstract fun getAllDataToByteArray():ByteArray

    /**
     * 刷新所有数据
     */
    abstract fun refreshAllData(data: ByteArray)

    /**
     * 获取当前情景模式名
     */
    abstract fun getCurrentModelName():String

    abstract val mModelNameList: ArrayList<String>

    //设备类型
    abstract val mDeviceTypeVersion:String

    //设置文件 设备
    abstract val mDeviceId: Byte

    //设置文件 当前模式
    abstract var mModeId: Byte

    /*输入Link映射关系*/
    abstract val mInLink: ByteArray

    /*输出Link映射关系*/
    abstract val mOutLink: ByteArray

    /*重置InLink 和OutLink*/
    abstract fun resetInLinkAndOutLink()

    abstract val mMute:Byte

}
