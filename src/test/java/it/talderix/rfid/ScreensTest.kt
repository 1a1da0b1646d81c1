/*
 * Robolectric tests of three screens built directly rather than through the drawer. Settings is
 * expected to delete saved products and show the app's version. Product details sets a memo time
 * from a 24-hour picker and keeps its switches across recreation. The web page screen shows the
 * address, title and subtitle from its intent, hides its progress bar once loaded, answers basic
 * auth for one host and turns the up button into back navigation.
 */
package it.talderix.rfid

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import it.talderix.rfid.activities.ProductDetailsActivity
import it.talderix.rfid.activities.SettingsActivity
import it.talderix.rfid.activities.WebviewActivity
import it.talderix.rfid.data.Product

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Test
    fun settingsDeletesSavedProductsAndShowsTheVersion() {
        products { insertProduct(Product(0, "", "04A1B2C3")) }
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val settings = controller.get()
        val myProducts = settings.navigationView.menu.findItem(R.id.my_products)
        // Waiting first for the one saved product to be listed means the later empty submenu shows
        // the deletion, not a list still loading.
        waitFor { myProducts.subMenu!!.size() == 1 }

        // Expected to join the app name, version name and build number.
        assertEquals("Talderix RFID : Version 1.0 (build: 1)", settings.findViewById<TextView>(R.id.text2).text)

        settings.findViewById<View>(R.id.button1).performClick()
        waitFor { products { getAllProducts().isEmpty() } }
        // The screen is paused and resumed before the empty submenu is expected, so the list is
        // checked as refreshed on resume.
        controller.pause().resume()
        waitFor { settings.navigationView.menu.findItem(R.id.my_products).subMenu!!.size() == 0 }
    }

    @Test
    fun productDetailsSetsTheMemoTimeAndKeepsItsSwitches() {
        val controller = Robolectric.buildActivity(ProductDetailsActivity::class.java).setup()
        var details = controller.get()
        assertEquals(app.getString(R.string.dummy_lorem_ipsum), details.findViewById<TextView>(R.id.expandable_text_view).text.toString())

        val memo = details.findViewById<TextView>(R.id.memo_value)
        // Each of the title, label and value views is expected to open the time picker.
        for (id in listOf(R.id.memo_title, R.id.memo_label, R.id.memo_value)) {
            details.findViewById<View>(id).performClick()
            val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
            assertTrue(shadowOf(picker).is24HourView)
            picker.updateTime(21, 5)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // 21 hours and 5 minutes show as h 21:05, with the minute padded to two digits.
            assertEquals("h 21:05", memo.text)
            // Cleared so that the next view's tap must set the text anew.
            memo.text = ""
        }

        val deadline = details.findViewById<TextView>(R.id.deadline_value)
        // Both values start hidden, and each switch shows its own value and hides it again.
        assertEquals(View.INVISIBLE, memo.visibility)
        assertEquals(View.INVISIBLE, deadline.visibility)
        details.findViewById<Switch>(R.id.switch1).isChecked = true
        assertEquals(View.VISIBLE, memo.visibility)
        details.findViewById<Switch>(R.id.switch2).isChecked = true
        assertEquals(View.VISIBLE, deadline.visibility)
        details.findViewById<Switch>(R.id.switch2).isChecked = false
        assertEquals(View.INVISIBLE, deadline.visibility)

        // Recreation keeps the switches' states, and each value's visibility is expected to follow
        // the restored state.
        details = controller.recreate().get()
        assertTrue(details.findViewById<Switch>(R.id.switch1).isChecked)
        assertFalse(details.findViewById<Switch>(R.id.switch2).isChecked)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.memo_value).visibility)
        assertEquals(View.INVISIBLE, details.findViewById<View>(R.id.deadline_value).visibility)
    }

    /**
     * Builds the web page screen with the title, subtitle and address in the same extras that a
     * scan's started intent carries.
     */
    private fun webPage(): WebviewActivity = Robolectric.buildActivity(
        WebviewActivity::class.java,
        Intent(app, WebviewActivity::class.java)
            .putExtra(Intent.EXTRA_TITLE, "Title")
            .putExtra(Intent.EXTRA_SUBJECT, "Subtitle")
            .putExtra(Intent.EXTRA_REFERRER, "https://www.example.com/products/04A1B2C3/en.html")
    ).setup().get()

    @Test
    fun webPageLoadsItsAddressAndAnswersBasicAuth() {
        val page = webPage()
        val webView = page.findViewById<WebView>(R.id.webview)
        // The client is taken from the shadow so that its callbacks can be called directly.
        val client = shadowOf(webView).webViewClient

        assertEquals("Title", page.supportActionBar!!.title)
        assertEquals("Subtitle", page.supportActionBar!!.subtitle)
        assertEquals("https://www.example.com/products/04A1B2C3/en.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.userAgentString.endsWith(" Talderix RFID/1.0"))

        val progress = page.findViewById<ProgressBar>(R.id.progress)
        // The progress bar stays visible until the client reports the page finished.
        assertEquals(View.VISIBLE, progress.visibility)
        client.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, progress.visibility)

        val answer = mutableListOf<String>()
        // Records the credentials passed to proceed, so the test can see what was answered.
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) {
                answer += listOf(username, password)
            }
        }
        // The page's host gets the guest user name and password.
        client.onReceivedHttpAuthRequest(webView, handler, "www.example.com", "products")
        assertEquals(listOf("guest", "guest"), answer)
        // another host that asks gets no credentials
        client.onReceivedHttpAuthRequest(webView, handler, "www.example.net", "products")
        assertEquals(listOf("guest", "guest"), answer)
    }

    @Test
    fun upGoesBackInThePageOrClosesIt() {
        val page = webPage()
        val webView = page.findViewById<WebView>(R.id.webview)

        // Up goes back once in the page while it can go back, and otherwise closes the screen.
        shadowOf(webView).setCanGoBack(true)
        shadowOf(page).clickMenuItem(android.R.id.home)
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(page.isFinishing)

        shadowOf(webView).setCanGoBack(false)
        shadowOf(page).clickMenuItem(android.R.id.home)
        assertTrue(page.isFinishing)
    }
}
