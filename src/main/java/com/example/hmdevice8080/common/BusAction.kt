/*
 * Defines the string action keys shared by senders and listeners, grouped by connection state,
 * data refresh, link settings, scene import, mute, heartbeat and gain changes; an action is
 * matched only by its string value.
 */
package com.example.hmdevice8080.common

object BusAction {
    //wifi 连接
    const val BUS_TCP_CONNECT = "bus_wifi_connect"
    const val BUS_TCP_CONNECT_FAIL = "bus_connect_wifi_fail"
    /**
     * This value lacks the bus_ prefix that most keys here carry.
     */
    const val BUS_TCP_DISCONNECT = "wifi_disconnect"

    const val BUS_REFRESH_SYS_DATA = "bus_refresh_sys_data"

    //链接主机 设置界面
    const val BUS_LINK_SETTING = "bus_link_setting"
    const val BUS_LOAD_IN_OUT = "bus_load_in_out"


    //开始导入场景
    const val BUS_IMPORT_SCENES = "BUS_IMPORT_SCENES"
    const val BUS_START_IMPORT_SCENES = "BUS_IMPORT_SCENES"



    const val BUS_CHECK_IN_OUT_DATA = "bus_check_in_out_data"


    //是否全部静音
    const val BUS_IS_ALL_MUTE = "bus_is_all_mute"

    //保持连接
    const val BUS_HEARTBEAT_PACKAGE = "bus_heartbeat_package"

    const val BUS_OUTPUT_MUTE = "output_mutes"

    const val BUS_GAIN_POLARITY_CHANGE = "bus_gain_polarity_change"
}
