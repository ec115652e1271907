package com.example.mixer48.comunicate.bean

/**
 *  Bypass frame
 */
class BypassInfoBean {
    //旁通电平
    var level: Short = 0

}
