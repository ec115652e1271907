/*
 * Shows a consent dialog whose text holds two tappable links and whose two buttons report back
 * through the PrivacyListener passed in. onCreate inflates the layout, binds the three views with
 * ButterKnife, builds the styled text and wires the buttons, and show then resizes the window.
 * Each button calls the listener before dismissing.
 */
package com.example.mixer48.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.ButterKnife
import com.byteamaze.kotlinkit.extension.app
import com.example.mixer48.R
import com.example.mixer48.util.ScreenUtils

class PrivacyAlertDialog(val mContext: Context, val mListener: PrivacyListener) : AlertDialog(mContext) {

    @BindView(R.id.click_text)
    lateinit var mClickTv: TextView

    @BindView(R.id.cancel_button)
    lateinit var mCancel: Button

    @BindView(R.id.ok_button)
    lateinit var mOk: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_alert_dialog)
        ButterKnife.bind(this)
        setCanceledOnTouchOutside(false)

        val ssb = SpannableStringBuilder()
        ssb.append("您可使用阅读完整版《用户服务协议》和《隐私政策》，来了解详细信息。")

        // The offsets are hard-coded character indexes into this exact string. Each colour span
        // starts one character before its click span and ends one after it (9 to 17 around 10 to
        // 16, 18 to 24 around 19 to 23), so the brackets are tinted but can't be tapped. Changing
        // the text means recomputing all four.
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                mListener.onClickUserService()
            }
        }, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                mListener.onClickPrivacyPolicy()
            }
        }, 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        ssb.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(app, R.color.teal_200)),
            9,
            17,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        ssb.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(app, R.color.teal_200)),
            18,
            24,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod lets the TextView pass taps on to the ClickableSpans.
        mClickTv.movementMethod = LinkMovementMethod.getInstance()
        mClickTv.setText(ssb)

        mCancel.setOnClickListener {
            mListener.onCancel()
            dismiss()
        }
        mOk.setOnClickListener {
            mListener.onOk()
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // Division runs before multiplication, so a 1080-pixel width gives 1080 / 12 * 11 = 990
        // and a 1920-pixel height gives 1920 / 5 * 3 = 1152.
        window?.setLayout(ScreenUtils.getScreenWidth(app) / 12 * 11, ScreenUtils.getScreenHeight(app) / 5 * 3)
    }
}
