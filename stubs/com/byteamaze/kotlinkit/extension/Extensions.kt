package com.byteamaze.kotlinkit.extension

import android.app.Application
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import com.byteamaze.kotlinkit.proxy.ApplicationProxy

/* Stand-in for kotlinkit's extensions, written from this app's calls. */

/** The Application, read from any receiver. */
val Any.app: Application
    @JvmName("appOf") get() = ApplicationProxy.app

fun <T> T.getApp(): Application = ApplicationProxy.app

@JvmName("getAppOf")
fun getApp(any: Any): Application = ApplicationProxy.app

/** dp to whole pixels at the app's display density. */
fun Int.dp(): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, toFloat(), ApplicationProxy.app.resources.displayMetrics
).toInt()

@JvmName("dpOf")
fun dp(value: Int): Int = value.dp()

fun toast(context: Context, text: CharSequence, isLong: Boolean = false) {
    Toast.makeText(context, text, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}

fun Any.toast(text: CharSequence) = toast(ApplicationProxy.app, text)

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}
