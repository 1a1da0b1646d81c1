/*
 * Shows a scan prompt and, while the activity is in the foreground, receives NFC tag intents
 * through foreground dispatch, which onResume turns on and onPause turns off. onNewIntent reads an
 * id from the first NDEF message on the tag and asks ApiManager for a URL in a coroutine. A 200
 * reply stores the id as a Product and opens WebviewActivity on a language-specific page. A 403 or
 * 404 reply shows an alert dialog on the main thread.
 */
package it.talderix.rfid.activities

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import android.nfc.tech.MifareClassic
import android.nfc.tech.MifareUltralight
import android.nfc.tech.Ndef
import android.nfc.tech.NfcA
import android.nfc.tech.NfcB
import android.nfc.tech.NfcF
import android.nfc.tech.NfcV
import android.os.Build
import android.os.Bundle
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.google.gson.Gson

import it.talderix.rfid.R
import it.talderix.rfid.api.ApiManager
import it.talderix.rfid.api.UrlResponse
import it.talderix.rfid.data.Product

import java.io.IOException
import java.util.Locale

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

class TagDiscoveryActivity : TalderixActivity() {
    /**
     * Passed as the tech-list argument to foreground dispatch; it holds one inner list that names
     * eight tag technologies.
     */
    private val TECH_LIST = arrayOf(
        arrayOf(NfcA::class.java.name, NfcB::class.java.name, NfcF::class.java.name, NfcV::class.java.name, IsoDep::class.java.name, MifareClassic::class.java.name, MifareUltralight::class.java.name, Ndef::class.java.name)
    )

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tag_discovery)
        supportActionBar?.title = getString(R.string.hint_scan).toUpperCase(Locale.getDefault())

        // The image is loaded only when the inflated layout contains image1, so layouts without it
        // skip the Glide call.
        if (findViewById<ImageView>(R.id.image1) != null) Glide.with(this).load(R.drawable.illustrazione).into(findViewById<ImageView>(R.id.image1))
    }

    fun startNfcService() {
        // The PendingIntent targets this same activity with SINGLE_TOP, so a dispatched tag
        // reaches the running instance through onNewIntent instead of starting a new one.
        val pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
        val intentFilter = IntentFilter()
        intentFilter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED)

        // The adapter is null on devices without NFC, and the safe call then leaves dispatch off
        // without failing.
        NfcAdapter.getDefaultAdapter(this)?.enableForegroundDispatch(this, pendingIntent, arrayOf<IntentFilter>(intentFilter), TECH_LIST)
    }

    fun stopNfcService() {
        NfcAdapter.getDefaultAdapter(this)?.disableForegroundDispatch(this)
    }

    override fun onResume() {
        super.onResume()
        startNfcService()
    }

    override fun onPause() {
        // Dispatch is turned off before super.onPause, because Android requires foreground
        // dispatch to be disabled before the activity leaves the foreground.
        stopNfcService()
        super.onPause()
    }

    public override fun onNewIntent(intent: Intent) {
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            // If the intent carries no NDEF messages, the whole block is skipped and nothing is
            // requested.
            intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)?.map { it as NdefMessage }?.apply {
                // The tag id is stored between "<<" and ">>", with ':' separators removed
                val uid = String(first().toByteArray()).run {
                    if (!(contains("<<") && contains(">>"))) {
                        showAlertDialog(this@TagDiscoveryActivity, getString(R.string.msg_warning), getString(R.string.msg_tag_not_found))
                        // Leaves the apply block after the warning, so no request is made for a
                        // malformed payload.
                        return@apply
                    }
                    // For "x<<04:A1>>", the start is one past the last '<' and the end is the last
                    // '>' minus one, which excludes both '>'. That gives "04:A1", and then "04A1".
                    substring(lastIndexOf('<') + 1, lastIndexOf('>') - 1).replace(":", "")
                }
                val service = ""
                GlobalScope.launch {
                    val call: Deferred<Response<UrlResponse>> = ApiManager.getInstance().getUrlForId(service, uid)
                    // A request that fails, with no network or on a timeout, is ignored silently.
                    val response = try { call.await() } catch (e: IOException) { return@launch }

                    // Any status other than 200, 403 or 404 is ignored.
                    when (response.code()) {
                        200 -> {
                            // The product row is inserted on any 200 reply, even if the body has
                            // no url.
                            app.db.productDao().insertProduct(Product(0, "", uid))
                            response.body()?.url?.let { url ->
                                val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) resources.configuration.locales[0].language else resources.configuration.locale.language
                                startActivity(
                                    Intent(this@TagDiscoveryActivity, WebviewActivity::class.java).apply {
                                        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.hint_webview_subtitle))
                                        putExtra(Intent.EXTRA_UID, uid)
                                        // With url "base" and language "it", the page passed on is
                                        // "base/it.html".
                                        putExtra(Intent.EXTRA_REFERRER, String.format(Locale.US, "%s/%s%s", url, language, ".html"))
                                    }
                                )
                            }
                        }

                        403 -> {
                            // Showing the dialog touches the UI, so it is moved to the main
                            // thread.
                            withContext(Dispatchers.Main) {
                                // Retrofit hands a 403's body on as the error body.
                                response.errorBody()?.let { Gson().fromJson(it.charStream(), UrlResponse::class.java) }?.message?.let { message ->
                                    showAlertDialog(this@TagDiscoveryActivity, getString(R.string.msg_warning), message)
                                }
                            }
                        }

                        404 -> {
                            // Reuses the same not-found message shown for a payload without the
                            // markers.
                            withContext(Dispatchers.Main) {
                                showAlertDialog(this@TagDiscoveryActivity, getString(R.string.msg_warning), getString(R.string.msg_tag_not_found))
                            }
                        }
                    }
                }
            }
        }
    }
}
