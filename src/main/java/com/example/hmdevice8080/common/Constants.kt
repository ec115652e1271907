/*
 * Holds shared settings as global mutable state: size units, broadcast address and port, hotspot
 * credentials, frequency tables, channel counts and status flags. Any writer of a var changes it
 * for all readers, and productIsDX is recomputed from PRODUCT on each read.
 */
package com.example.hmdevice8080.common

import com.example.mixer48.comunicate.bean.DataConstant
import com.google.gson.Gson

import java.io.Serializable

object Constants {
    const val _KB: Long = 1024
    /**
     * _MB is 1048576 and _GB is 1073741824, each 1024 times the one before.
     */
    const val _MB = _KB * 1024
    const val _GB = _MB * 1024 // 定义GB的计算常量

    val HOST_ADDRESS = "255.255.255.255"
    @JvmField
    var DEVICE_ID: Byte = 0
    var DEVICE_TYPE = 0


    val PHONE_PORT = 4001
    val WIFI_NAME = "device_hotspot"
    val WIFI_PWD = "WIFI_PASSWORD_PLACEHOLDER"
    var EIGHT_FREQ = shortArrayOf(30, 50, 100, 200, 500,1000, 2000, 5000, 10000, 15000)

    val IN_BAL_FREQ = arrayListOf<Short>(
        20,25,32,40,50,
        63,80,100,125,160,
        200,250,315,400,500,
        630,800,1000,1300,1600,
        2000,2500, 3100,4000,5000,
        6600,8000,10000,13000,16000,
        18000,20000
    )


    //默认第一次4路 //默认第一次8路

    var IN_CH_NUM = 4
    var OUT_CH_NUM = 8

    @JvmField
    var IS_LINK_SET = false
    @JvmField
    var IS_REFRESH_MAIN_UI = false

    @JvmField
    var PRODUCT: Byte = DataConstant.PRODUCT_TYPE_DX // 72

    /**
     * True only when PRODUCT equals one of the five listed DataConstant codes, so it follows any
     * later change to PRODUCT.
     */
    val productIsDX: Boolean get() {
        return PRODUCT == DataConstant.PRODUCT_TYPE_DX4006 || PRODUCT == DataConstant.PRODUCT_TYPE_DX2004 ||
                PRODUCT == DataConstant.PRODUCT_TYPE_DX2006 || PRODUCT == DataConstant.PRODUCT_TYPE_DX3006 ||
                PRODUCT == DataConstant.PRODUCT_TYPE_DX
    }



    @JvmField
    var IS_IMPORT_ING = false

    val SP_IS_FIRST = "sp_is_first"


    var mIconCalancedNum = 0
    //扩展函数

    fun deepClone(source: Serializable):Serializable{
        // Copies by a Gson round trip into the runtime class of source, so only what Gson
        // serializes survives in the result.
        val json = Gson().toJson(source)
        return  Gson().fromJson(json,source.javaClass)
    }
}
