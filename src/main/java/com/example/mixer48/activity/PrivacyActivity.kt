/*
 * Shows one of four bundled HTML pages in a WebView. The "Type" extra picks the user agreement
 * when true, which is also the default if the extra is absent, or the privacy policy when false. A
 * locale country of "CN" selects the Chinese file; any other country selects the English one.
 */
package com.example.mixer48.activity

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import butterknife.BindView
import butterknife.ButterKnife
import com.example.mixer48.R

class PrivacyActivity : Activity() {
    @BindView(R.id.webBody)
    lateinit var mWebView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_activity)
        // Binding must follow setContentView so that webBody can be found in the inflated layout.
        ButterKnife.bind(this)

        val isService = intent.getBooleanExtra("Type", true)
        val country = resources.configuration.locale.country
        if (isService) {
            if (country == "CN") {
                mWebView.loadUrl("file:///android_asset/user_agreement.html")
            } else {
                mWebView.loadUrl("file:///android_asset/user_agreement_en.html")
            }
        } else {
            if (country == "CN") {
                mWebView.loadUrl("file:///android_asset/privacy_policy.html")
            } else {
                mWebView.loadUrl("file:///android_asset/privacy_policy_en.html")
            }
        }
    }
}
