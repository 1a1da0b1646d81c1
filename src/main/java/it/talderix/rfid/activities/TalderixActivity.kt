/*
 * Base class for the app's drawer screens. It takes the shared application object and turns off
 * transition animations. On every resume it rebuilds the drawer's product group from the local
 * database. Drawer selections start the chosen screen and finish the current one. Subclasses must
 * call `super.onCreate` before using `app`, and they also get helpers to show an alert dialog and
 * to hide the soft keyboard.
 */
package it.talderix.rfid.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import it.talderix.rfid.R
import it.talderix.rfid.app.TalderixApp

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class TalderixActivity : BaseDrawerActivity() {

    // globals
    lateinit var app: TalderixApp

    /**
     * Until this runs, reading the lateinit `app` throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This assumes the application class is TalderixApp. Any other class throws
        // ClassCastException here.
        app = application as TalderixApp
    }

    /**
     * Passing 0 for both the enter and exit animations removes the transition when this screen
     * appears.
     */
    override fun onStart() {
        super.onStart()

        // disable all activity transitions
        overridePendingTransition(0, 0)
    }

    /**
     * Rebuilding on every resume makes changes made on other screens, such as products deleted in
     * settings, appear when the user comes back here.
     */
    override fun onResume() {
        super.onResume()

        // update navigation drawer menu
        updateDrawerMenu()
    }

    override fun getMenuViewResourceId(): Int {
        return R.menu.drawer_options
    }

    override fun getHeaderViewResourceId(): Int {
        return R.layout.view_drawer_header
    }

    /**
     * The runtime class's simple name is compared with the target's, so choosing the entry for the
     * screen already shown does nothing.
     */
    protected override fun onDrawerItemSelected(groupId: Int, selectedId: Int) {

        // let's see if the user selected another activity (instead of the current one)...
        val activityName = this@TalderixActivity::class.java.simpleName

        // Product entries are matched by group, because their item ids are product ids set in
        // `updateDrawerMenu`, not fixed resource ids; any entry in the group opens the same
        // screen.
        if (groupId == R.id.my_products_group) {

            if (activityName != ProductDetailsActivity::class.java.simpleName) {

                // ok, let's open the requested activity
                val intent = Intent(this@TalderixActivity, ProductDetailsActivity::class.java)
                // If a ProductDetailsActivity is already in the task, the activities above it are
                // cleared and that instance is brought forward.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                // start target activity (& destoy current one)
                startActivity(intent)
                // Called right after `startActivity` to suppress the animation; `finish` then
                // removes this screen, so Back does not return to it.
                overridePendingTransition(0, 0)
                finish()
            }
        } else if (selectedId == R.id.action_catalog) {

            if (activityName != CatalogActivity::class.java.simpleName) {

                // ok, let's open the requested activity
                val intent = Intent(this@TalderixActivity, CatalogActivity::class.java)

                // start target activity (& destoy current one)
                startActivity(intent)
                overridePendingTransition(0, 0)
                finish()
            }
        } else if (selectedId == R.id.action_scan) {

            if (activityName != TagDiscoveryActivity::class.java.simpleName) {

                // ok, let's open the requested activity (and destroy current one)
                startActivity(Intent(this@TalderixActivity, TagDiscoveryActivity::class.java))
                overridePendingTransition(0, 0)
                finish()
            }
        } else if (selectedId == R.id.action_news) {
            if (activityName != NewsActivity::class.java.simpleName) {
                val intent = Intent(this@TalderixActivity, NewsActivity::class.java)
                // The news screen receives its uppercased title and the news URL, the latter
                // carried in EXTRA_REFERRER.
                intent.putExtra(
                    Intent.EXTRA_TITLE, getString(R.string.hint_news).toUpperCase(Locale.getDefault())
                )
                intent.putExtra(
                    Intent.EXTRA_REFERRER, getString(R.string.url_news)
                )
                startActivity(intent)
                overridePendingTransition(0, 0)
                finish()
            }
        } else if (selectedId == R.id.action_settings) {
            if (activityName != SettingsActivity::class.java.simpleName) {

                // ok, let's open the requested activity (and destroy current one)
                startActivity(Intent(this@TalderixActivity, SettingsActivity::class.java))
                overridePendingTransition(0, 0)
                finish()
            }
        }
    }

    /**
     * Without a callback no positive button is added, so the dialog shows only the title and
     * message.
     */
    protected fun showAlertDialog(context: Context, title: CharSequence, message: CharSequence, onConfirmCallback: DialogInterface.OnClickListener? = null) {

        // create alert dialog
        val builder = AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
        builder.setTitle(title)
        builder.setMessage(message)

        // set confirm callback
        if (onConfirmCallback != null) {
            builder.setPositiveButton(android.R.string.yes, onConfirmCallback)
        }

        // voila !
        builder.show()
    }

    /**
     * Nothing is hidden when no view has focus or when the focused view is not an EditText.
     */
    protected fun closeSoftKeyboard() {

        // disable soft keyboard (if any input has focus)...
        val view = currentFocus

        if (view is EditText) {

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
        }
    }

    protected fun updateDrawerMenu() {

        // The DAO query runs on GlobalScope's default dispatcher; the menu changes below are
        // switched to Main because views must be changed on the main thread.
        GlobalScope.launch {

            // retrieve all locally saved products
            val productsList = app.db.productDao().getAllProducts()

            // ok, update ui elements now
            val menu = navigationView.menu

            withContext(Dispatchers.Main) {

                // remove previous group entries (if any)
                menu.removeGroup(R.id.my_products_group)

                val subMenu =
                    menu.addSubMenu(R.id.my_products_group, R.id.my_products, 0, getString(R.string.hint_my_products))
                // Exclusive checking means at most one product entry can be checked at a time.
                subMenu.setGroupCheckable(R.id.my_products_group, true, true)

                var index = 1

                for (product in productsList) {

                    // With three products the titles are X, "X 2" and "X 3", where X is the
                    // dummy_product_detail string.
                    val title = if (index == 1) getString(R.string.dummy_product_detail)
                    else String.format(
                        Locale.getDefault(),
                        "%s %d",
                        getString(R.string.dummy_product_detail),
                        index
                    )

                    // The item id is the product id, and with order 0 for every entry they stay in
                    // the order the DAO returned them.
                    subMenu.add(R.id.my_products_group, product.id, 0, title)

                    index++
                }
            }
        }
    }
}
