/*
 * Byte constants for the device protocol: product type codes, default connection endpoint, status
 * bytes, link groups, frame types, data types, mute states and channel numbers.
 */
package com.example.mixer48.comunicate.bean

object DataConstant {

    /**
     * Hex values are converted with toByte, so codes of 0x80 and above are negative bytes (0x80 is
     * -128); compare them with received data as Byte, not Int.
     */
    const val PRODUCT_TYPE_CP4008: Byte = 0x80.toByte()
    const val PRODUCT_TYPE_CP3006: Byte = 0x81.toByte()
    const val PRODUCT_TYPE_CP2004: Byte = 0x82.toByte()
    const val PRODUCT_TYPE_DX4006: Byte = 0x49.toByte()
    const val PRODUCT_TYPE_DX3006: Byte = 0x4c.toByte()
    const val PRODUCT_TYPE_DX2006: Byte = 0x4a.toByte()
    const val PRODUCT_TYPE_DX2004: Byte = 0x4b.toByte()
    const val PRODUCT_TYPE_DX: Byte = 0x48.toByte()
    const val PRODUCT_TYPE_DAP2006: Byte = 0x46.toByte()
    const val PRODUCT_TYPE_DAP2004: Byte = 0x47.toByte()
    const val PRODUCT_TYPE_DAP4006: Byte = 0x45.toByte()
    const val PRODUCT_TYPE_DAP: Byte = 0x44.toByte()

    //默认IP 端口号
    const val DEFAULT_IP = "192.168.16.254"
    const val DEFAULT_PORT = 8080

    const val ZERO: Byte = 0x00
    const val CORRECT_AA: Byte = 0xaa.toByte()
    const val ERR_AB: Byte = 0xab.toByte()

    /**
     * The eight link codes run from 0xF0 up, so LINKn is 0xF0 plus n; as signed bytes LINK0 is
     * -16.
     */
    const val LINK0: Byte = 0xF0.toByte()
    const val LINK1: Byte = 0xF1.toByte()
    const val LINK2: Byte = 0xF2.toByte()
    const val LINK3: Byte = 0xF3.toByte()
    const val LINK4: Byte = 0xF4.toByte()
    const val LINK5: Byte = 0xF5.toByte()
    const val LINK6: Byte = 0xF6.toByte()
    const val LINK7: Byte = 0xF7.toByte()

    /**
     * FT_IN_AND_OUT, FT_MODE_TRANSFER and FT_READ_GROUP are all 0xA6, and FT_READ equals
     * SYS_FRAME_TYPE at 0xA2, so a received byte cannot tell these names apart.
     */
    const val FT_IN_AND_OUT: Byte = 0xA6.toByte()
    const val FT_MODE_TRANSFER: Byte = 0xA6.toByte()         // 模式传输
    const val FT_SHAKE_HANDS: Byte = 0xA9.toByte()           // 握手
    const val FT_MODE_SAVE: Byte = 0xA5.toByte()             // 模式存储
    const val FT_READ_GROUP: Byte = 0xA6.toByte()
    const val FT_IMPORT: Byte = 0xA7.toByte()
    const val FT_WRITE_CH: Byte = 0xA3.toByte()


    const val FT_READ: Byte = 0xA2.toByte()
    const val FT_WRITE: Byte = 0xA1.toByte()


    // global setting
    const val SYS_FRAME_TYPE: Byte = 0xA2.toByte()  //系统帧类型


    const val DT_OUT_CH: Byte = 0x04
    const val DT_MODE: Byte = 0x00
    const val DT_BYTE_EIGHT: Byte = 0x08
    /**
     * DT_SYS_DATA and DT_BYTE_ALL_MUTE have the same value, 0x06.
     */
    const val DT_SYS_DATA: Byte = 0x06
    const val DT_BYTE_ALL_MUTE: Byte = 0x06
    const val DT_IN_CH: Byte = 0x01                //输入通道

    const val ALL_MUTE_OPEN: Byte = 0x00
    const val ALL_MUTE_CLOSE: Byte = 0x01

    //通道序号
    const val  ID_NUM_ZERO:Byte =0x00
    const val  ID_NUM_ONE:Byte =0x01
    const val  ID_NUM_TWO:Byte =0x02
    const val  ID_NUM_THREE:Byte =0x03
    const val  ID_NUM_FOUR:Byte =0x04

}
