/*
 * Checks the app's first launch, privacy consent and exit through AppTest's start helper. It
 * covers the slot files and filter tables made at start, the tab titles and the main fragment. It
 * checks the consent dialog and the agreement pages its links open, with a Chinese-locale variant,
 * and the two-press back exit. Page checks go through openedPage, which runs an action, takes the
 * PrivacyActivity intent it started, builds that activity and returns the URL its WebView loaded.
 */
package com.example.mixer48

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.example.mixer48.activity.PrivacyActivity
import com.example.mixer48.dialog.PrivacyAlertDialog
import com.example.mixer48.fragment.MainFragment
import com.example.mixer48.managers.FileManager
import com.example.mixer48.oscilloscope.DefData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.security.Permission

/** Start, privacy consent, exit. */
class StartTest : AppTest() {

    @Test
    fun startMakesSlotFilesFiltersAndTheMainScreen() {
        start()
        (1..8).forEach {
            assertTrue(File(FileManager.instance.LOCAL_DIR, "$it.dx").exists())
            assertTrue(File(FileManager.instance.LOCAL_DIR, "$it.dap").exists())
        }
        assertEquals(8, DefData.InFilter[0].filterSize)
        assertEquals(10, DefData.OutFilter[7].filterSize)
        assertEquals(31, DefData.InBalFilter[3].filterSize)
        // Titles are read from each tab's custom view, so a tab without a custom view or title
        // view fails with a NullPointerException.
        val tabs = (0 until activity.mTabLay.tabCount).map {
            activity.mTabLay.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_item_title).text.toString()
        }
        // Thirteen tabs are expected: Home, the four inputs IN A to IN D, then OUT1 to OUT8.
        assertEquals(listOf("Home", "IN A", "IN B", "IN C", "IN D") + (1..8).map { "OUT$it" }, tabs)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("MainFragment") is MainFragment)
    }

    @Test
    fun privacyConsentIsAskedUntilAcceptedAndItsLinksOpenThePages() {
        start(acceptPrivacy = false)
        val dialog = ShadowDialog.getLatestDialog() as PrivacyAlertDialog
        assertTrue(dialog.isShowing)
        // The clickable spans are taken in text order, so the first one must open the user
        // agreement and the second the privacy policy.
        val links = (dialog.mClickTv.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Without a Chinese locale qualifier, the pages with the _en suffix are expected.
        assertEquals("file:///android_asset/user_agreement_en.html", openedPage { links[0].onClick(dialog.mClickTv) })
        assertEquals("file:///android_asset/privacy_policy_en.html", openedPage { links[1].onClick(dialog.mClickTv) })

        dialog.mOk.performClick()
        // Cycling the activity shows that accepted consent is not asked again: only one
        // PrivacyAlertDialog appears among all the dialogs ever shown.
        controller.pause().stop().start().resume()
        AppDriver.waitFor { true }
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is PrivacyAlertDialog })
        assertFalse(dialog.isShowing)
    }

    @Test
    @Config(qualifiers = "+zh-rCN")
    fun mainScreenTextsOpenTheChinesePagesInChina() {
        start()
        assertEquals("file:///android_asset/user_agreement.html",
            openedPage { activity.findViewById<TextView>(R.id.service_text).performClick() })
        assertEquals("file:///android_asset/privacy_policy.html",
            openedPage { activity.findViewById<TextView>(R.id.privacy_text).performClick() })
    }

    @Test
    fun cancellingThePrivacyDialogClosesTheActivity() {
        start(acceptPrivacy = false)
        (ShadowDialog.getLatestDialog() as PrivacyAlertDialog).mCancel.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backTwiceWithinTwoSecondsEndsTheApp() {
        start()
        val previous = System.getSecurityManager()
        // This manager allows everything but turns System.exit into a SecurityException carrying
        // the status, so the test sees the exit instead of the JVM ending; finally restores the
        // previous manager.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            activity.onBackPressed()
            // The first back press only shows the hint toast and leaves the activity running.
            assertEquals(activity.getString(R.string.tap_again_to_exit), toast())
            assertFalse(activity.isFinishing)
            // The second press within two seconds should call System.exit, which the manager turns
            // into an exception, so reaching fail means the app did not exit.
            activity.onBackPressed()
            fail("the app did not end")
        } catch (e: SecurityException) {
            // An exit status of 0 and the activity finishing are both expected.
            assertEquals("exit 0", e.message)
            assertTrue(activity.isFinishing)
        } finally {
            System.setSecurityManager(previous)
        }
    }

    /** The page PrivacyActivity loads for the intent that the action starts. */
    private fun openedPage(action: () -> Unit): String {
        action()
        // nextStartedActivity removes the intent it returns, so each call sees only what its own
        // action started; if the action started nothing, the intent is null and the next line
        // throws.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, intent.component!!.className)
        // setup runs create through resume and visible, so the page has already loaded its URL
        // when lastLoadedUrl is read.
        val page = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
        return shadowOf(page.mWebView).lastLoadedUrl
    }
}
