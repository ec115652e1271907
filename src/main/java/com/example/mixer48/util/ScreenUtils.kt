/*
 * Reads screen size and density, logs display metrics, and converts dimension resources and dp
 * values to integers. The size getters use the passed context's resources, and the conversions use
 * the application's resources from getApp.
 */
package com.example.mixer48.util

import android.annotation.SuppressLint
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

import com.byteamaze.kotlinkit.extension.dp
import com.byteamaze.kotlinkit.extension.getApp

import timber.log.Timber

/**
 *@Description 屏幕工具
 */

object ScreenUtils {

    // 获取屏幕高度
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    // 获取屏幕宽度
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    // 获取屏幕参数
    @SuppressLint("ServiceCast")
    fun logScreenMetrics(context: Context) {

        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        //创建存放手机分辨率的对象
        val dm = DisplayMetrics();

        //把当前手机的分辨率放入到dm中
        wm.defaultDisplay.getMetrics(dm);
        //就可以直接从dm中直接获取手机的宽度和高度
        Timber.d("测试————w：${dm.widthPixels} h:${dm.heightPixels}  dpi:${dm.density}  <>  ${dm.densityDpi}")
    }

    // 读取资源中的尺寸值并按 dp 转换
    fun getXmlDef(id: Int): Int {
        val value = TypedValue()
        getApp<ScreenUtils>().resources.getValue(id, value, true)
        // complexToFloat gives the number written in the resource, such as 16 for "16dp". That
        // number is truncated to Int before dp() is applied, and the resource's unit is not
        // checked.
        return TypedValue.complexToFloat(value.data).toInt().dp()
    }

    fun getXmlSp(id: Int): Int {
        val value = TypedValue()
        getApp<ScreenUtils>().resources.getValue(
            id,
            value, true
        )
        // Returns the bare number, such as 14 for "14sp", with no scaling.
        return TypedValue.complexToFloat(value.data).toInt()
    }

    fun dpToPx(dp: Int): Int {
        val displayMetrics = getApp<ScreenUtils>().resources.displayMetrics
        // Multiplies by the display density and truncates, so 10 dp at density 2.75 gives 27.5,
        // returned as 27.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics
        ).toInt()
    }
}
