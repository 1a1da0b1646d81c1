/*
 * Robolectric tests of scanning. A fresh local TagServer answers on the url_api port, and the
 * launcher's screen gets NFC intents whose text holds a colon-separated uid between << and >>. A
 * known tag is expected to be saved without colons and to open its page, refused, unknown or
 * unmarked tags give a warning dialog, and an unreachable server must crash nothing.
 */
package it.talderix.rfid

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Looper

import com.sun.net.httpserver.HttpServer

import it.talderix.rfid.activities.WebviewActivity

import java.net.URI

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import tagserver.TagServer

@RunWith(RobolectricTestRunner::class)
class ScanTest {

    private lateinit var server: HttpServer
    /**
     * Launched lazily at the first scan, which comes after startTagServer, so the server is
     * already up.
     */
    private val scanScreen by lazy { launch() }

    @Before
    fun startTagServer() {
        server = TagServer.start(URI(app.getString(R.string.url_api)).port)
    }

    @After
    fun stopTagServer() {
        server.stop(0)
    }

    // what Android's NFC service hands the scan screen for a tag whose NDEF message holds text
    private fun scan(text: String) {
        // The tag's text goes in one text/plain record, and newIntent delivers it to the screen
        // that is already running.
        val message = NdefMessage(NdefRecord.createMime("text/plain", text.toByteArray()))
        scanScreen.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(message)))
    }

    @Test
    fun knownTagIsSavedAndItsPageOpens() {
        scan("x<<04:A1:B2:C3>>")

        val page = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(WebviewActivity::class.java.name, page.component!!.className)
        assertEquals(app.getString(R.string.hint_webview_subtitle), page.getStringExtra(Intent.EXTRA_SUBJECT))
        // The uid is sent as 04A1B2C3, and the page address comes back in EXTRA_REFERRER.
        assertEquals("https://www.example.com/products/04A1B2C3/en.html", page.getStringExtra(Intent.EXTRA_REFERRER))
        assertEquals(listOf("04A1B2C3"), products { getAllProducts().map { it.uid } })
    }

    @Test
    fun refusedUnknownAndUnmarkedTagsWarn() {
        scan("x<<04:00:DE:AD>>")
        // The dialog shows the message from the server's refusal, not a fixed string.
        assertEquals("This tag has been withdrawn by its maker.", waitFor { latestDialogMessage() }.toString())

        ShadowDialog.getLatestDialog().dismiss()
        scan("x<<12:34>>")
        assertEquals(app.getString(R.string.msg_tag_not_found), waitFor { latestDialogMessage() }.toString())

        // without both markers the warning shows at once, and the known tag is not looked up
        ShadowDialog.getLatestDialog().dismiss()
        scan("x<<04:A1:B2:C3")
        assertEquals(app.getString(R.string.msg_tag_not_found), latestDialogMessage().toString())
        // Half a second for any lookup to finish before checking that nothing was opened or saved.
        Thread.sleep(500)
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(products { getAllProducts().isEmpty() })
    }

    @Test
    fun unreachableServerIsNoCrash() {
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions on any thread are collected instead of ending the run, and stopping
        // the server makes the request fail.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        server.stop(0)

        scan("x<<04:A1:B2:C3>>")
        // One second for the failing request, then idling runs any work it posted to the main
        // thread.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Throwable>(), crashes)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
