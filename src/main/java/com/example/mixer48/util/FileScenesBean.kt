package com.example.mixer48.util

import java.io.File

/**
 * 本地 场景文件 属性封装
 */
class FileScenesBean {
    /**
     * Plain holder with no checks; every value is stored as given.
     */
    var mNum: Int = 0//编号
    var mName:String = ""//名称
    var mFile:File = File("")//文件
}
