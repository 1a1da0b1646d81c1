/*
 * Robolectric tests of the drawer on the launcher's screen. The home button opens it, and the
 * shown screen's own entry starts nothing, while other entries start their screen and finish the
 * current one. Saved products are listed as a submenu whose entries open details, and the News and
 * Catalog entries lead to titled screens with their content.
 */
package it.talderix.rfid

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import it.talderix.rfid.activities.CatalogActivity
import it.talderix.rfid.activities.NewsActivity
import it.talderix.rfid.activities.ProductDetailsActivity
import it.talderix.rfid.activities.SettingsActivity
import it.talderix.rfid.activities.TalderixActivity
import it.talderix.rfid.data.Product

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    // taps the drawer entry, and gives the screen that it started, if any
    private fun TalderixActivity.choose(id: Int): Intent? {
        // Selects the entry through the menu, so the navigation view's selection listener runs as
        // it would on a tap.
        navigationView.menu.performIdentifierAction(id, 0)
        // Robolectric hands out each started intent once, and gives null when none was started,
        // which the scan entry's check relies on.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun entriesReplaceTheScreenButNotTheOneShown() {
        val scan = launch().get()
        shadowOf(scan).clickMenuItem(android.R.id.home)
        // the drawer slides open as the screen is drawn
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            scan.window.decorView.draw(frame)
        }
        assertTrue(scan.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))

        assertNull(scan.choose(R.id.action_scan))
        assertFalse(scan.isFinishing)

        val settings = scan.choose(R.id.action_settings)!!
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        assertTrue(scan.isFinishing)
    }

    @Test
    fun myProductsAreListedAndOpenTheirDetails() {
        // An id of 0 lets Room assign the ids, so the rows get ascending ids, and the titles
        // checked below don't come from the empty names.
        products { insertProduct(Product(0, "", "04A1B2C3")); insertProduct(Product(0, "", "04D5E6F7")) }
        val scan = launch().get()

        val myProducts = scan.navigationView.menu.findItem(R.id.my_products)
        assertEquals("My products", myProducts.title)
        // The submenu fills asynchronously, so the test polls until both saved products are
        // listed.
        val entries = waitFor { myProducts.subMenu!!.takeIf { it.size() == 2 } }
        assertEquals("Product", entries.getItem(0).title)
        assertEquals("Product 2", entries.getItem(1).title)

        val details = scan.choose(entries.getItem(1).itemId)!!
        assertEquals(ProductDetailsActivity::class.java.name, details.component!!.className)
        assertTrue(scan.isFinishing)
    }

    @Test
    fun newsShowsItsTitleAndPage() {
        // The started intent is built into the News screen, since Robolectric records a start
        // without running it.
        val intent = launch().get().choose(R.id.action_news)!!
        val news = Robolectric.buildActivity(NewsActivity::class.java, intent).setup().get()

        assertEquals("NEWS", news.supportActionBar!!.title)
        assertEquals(app.getString(R.string.url_news), shadowOf(news.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun catalogShowsItsTitleAndPlaceholder() {
        val intent = launch().get().choose(R.id.action_catalog)!!
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get()

        assertEquals("CATALOG", catalog.supportActionBar!!.title)
        // The catalog layout's views land in drawer_content, and its first view is expected to be
        // an image with a drawable.
        assertNotNull((catalog.findViewById<ViewGroup>(R.id.drawer_content).getChildAt(0) as ImageView).drawable)
    }
}
