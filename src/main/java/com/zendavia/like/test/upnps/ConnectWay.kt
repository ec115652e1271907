package com.zendavia.like.test.upnps

import com.example.mixer48.comunicate.bean.DataConstant

/**
 * 局域网中发现的设备连接信息
 */
class ConnectWay {
    var mIp: String = ""//The received UDP packet's IP in the internal network, including IPV4
    var mDeviceType: String = ""//设备型号
    /**
     * Discovery sets 5000 on every device it reports; DEFAULT_PORT is only the default.
     */
    var mPort:Int = DataConstant.DEFAULT_PORT//设备端口  常用端口是  5000
}
