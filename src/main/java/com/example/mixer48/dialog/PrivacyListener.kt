/*
 * Callbacks through which the privacy dialog reports button presses and link taps.
 */
package com.example.mixer48.dialog

interface PrivacyListener {
    fun onCancel()
    fun onOk()
    fun onClickPrivacyPolicy()
    fun onClickUserService()
}
