/*
 * Wraps one private SharedPreferences file, named by FILE_NAME, behind typed save, read, remove
 * and list helpers. Writes pick the editor method from the runtime type of the value and commit
 * through apply(), so they return before the change reaches disk, while later reads in the same
 * process already see it. Lists are flattened to one string joined by "&&" and split again on
 * read.
 */
package com.example.mixer48.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 封装SharedPreferencesCompat
 *
 */

object SPUtils {

    /**
     * 保存在手机里面的文件名
     */
    val FILE_NAME = "share_data"

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context
     * @param key
     * @param any
     */
    fun put(context: Context, key: String, any: Any) {
        val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        // Types other than String, Int, Boolean, Float and Long, such as a Double, are stored as
        // their toString() text, so they can be read back only through get() with a String
        // default.
        when (any) {
            is String -> editor.putString(key, any)
            is Int -> editor.putInt(key, any)
            is Boolean -> editor.putBoolean(key, any)
            is Float -> editor.putFloat(key, any)
            is Long -> editor.putLong(key, any)
            else -> editor.putString(key, any.toString())
        }
        SharedPreferencesCompat.apply(editor)
    }


    /**
     * 写入String Set<String>
     */
    fun putStringSet(context: Context, key: String, value: Set<String>?) {

        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val edit = sp.edit()
        edit.remove(key)
        edit.putStringSet(key, value)
            .putString("apple", value?.size.toString())
            .apply()
    }

    /**
     * 获取Set<String>
     *
     * @param context
     * @param key
     * @param value
     */
    fun getStringSet(context: Context, key: String, value: Set<String>?): Set<String>? {
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // Returns the caller's value argument when the key is absent.
        return sp.getStringSet(key, value)
    }

    /**
     * 字符串集合转字符串
     * @param key     Key。
     * @param mutableList  写入List<String>的值。
     */
    fun putStringList(context: Context, key: String, mutableList: MutableList<String>) {
        // 创建可变字符串
        val bu = StringBuffer()
        // Puts "&&" between items only, so ["a","b","c"] becomes "a&&b&&c" and an empty list
        // stores an empty string.
        for ((index, value) in mutableList.withIndex()) {
            // 循环取出数据，以“&&”拼接
            if (index == mutableList.lastIndex) {
                bu.append(value)
            } else {
                bu.append("${value}&&")
            }
        }
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, bu.toString())
        SharedPreferencesCompat.apply(editor)

    }

    /**
     *  字符串转字符串集合
     * @param key     Key。
     * @return List<String>
     */
    fun getStringList(context: Context, key: String): List<String> {
        // A missing key yields an empty list, but a key saved from an empty list holds "" and
        // splits into a one-element list containing "". A stored ["a","b"] is kept as "a&&b" and
        // comes back as ["a","b"].
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // 直接取出字符串
        val string = sp.getString(key, null)
        // 判空，防止报错；以“&&”分割成集合
        return string?.split("&&") ?: arrayListOf()
    }


    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    fun get(context: Context, key: String, defaultObject: Any): Any? {
        val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        // The default decides which getter runs, so it must have the stored value's type. A
        // mismatch, such as an Int default on a key written as a String, makes SharedPreferences
        // throw ClassCastException. A default of any other type returns null without reading.
        return when (defaultObject) {
            is String -> sharedPreferences.getString(key, defaultObject)
            is Int -> sharedPreferences.getInt(key, defaultObject)
            is Boolean -> sharedPreferences.getBoolean(key, defaultObject)
            is Float -> sharedPreferences.getFloat(key, defaultObject)
            is Long -> sharedPreferences.getLong(key, defaultObject)
            else -> null
        }
    }


    /**
     * 移除某个key值已经对应的值
     *
     * @param context
     * @param key
     */
    fun remove(context: Context, key: String) {
        val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove(key)
        SharedPreferencesCompat.apply(editor)
    }


    /**
     * 清除所有数据
     *
     * @param context
     */
    fun clear(context: Context) {
        val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Removes every key in this file, including the joined strings written by putStringList
        // and the sets written by putStringSet.
        editor.clear()
        SharedPreferencesCompat.apply(editor)
    }


    /**
     * 查询某个key是否已经存在
     *
     * @param context
     * @param key
     * @return
     */
    fun contains(context: Context, key: String): Boolean {
        val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        return sharedPreferences.contains(key)
    }


    /**
     * 返回所有的键值对
     *
     * @param context
     * @return
     */
    fun getAll(context: Context): Map<String, *> {
        val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // Lists saved by putStringList appear in this map as their joined "&&" string.
        return sharedPreferences.all
    }


    /**
     * Routes the commits of put, putStringList, remove and clear through apply(), which writes to
     * disk asynchronously, so none of them reports whether the write succeeded.
     */
    private object SharedPreferencesCompat {


        /**
         * 异步提交修改
         */
        fun apply(editor: SharedPreferences.Editor) {
            editor.apply()
        }
    }
}
