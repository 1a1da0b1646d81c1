package it.talderix.rfid

import android.os.Looper
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import it.talderix.rfid.activities.TagDiscoveryActivity
import it.talderix.rfid.app.TalderixApp
import it.talderix.rfid.data.ProductDao

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

val app: TalderixApp get() = RuntimeEnvironment.getApplication() as TalderixApp

/** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity, by its launcher intent. */
fun launch(): ActivityController<TagDiscoveryActivity> {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<TagDiscoveryActivity>
    return Robolectric.buildActivity(activityClass, intent).setup()
}

/** Runs the main looper while the app's coroutines work, until block gives neither null nor false. */
fun <T> waitFor(block: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        val value = block()
        if (value != null && value != false) return value
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

// the message of the dialog on screen, if any
fun latestDialogMessage(): CharSequence? =
    (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text

/** The saved products' DAO, used off the main thread as Room asks. */
fun <T> products(work: ProductDao.() -> T): T = runBlocking(Dispatchers.IO) { app.db.productDao().work() }
