/*
 * Builds the settings screen: it uppercases the action bar title, wires a button that deletes
 * every locally stored product on a background coroutine, and fills a label with the app name,
 * version name and build code. The database is reached through the `app` field, which
 * `TalderixActivity.onCreate` sets, so `super.onCreate` must run before any of this.
 */
package it.talderix.rfid.activities

import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView

import it.talderix.rfid.R

import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SettingsActivity : TalderixActivity() {

    // globals
    private val TAG = SettingsActivity::class.java.simpleName
    private var mNotifications: Switch? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set content view
        setContentView(R.layout.activity_settings)

        // set custom title
        val actionBar = supportActionBar

        if (actionBar != null) {
            actionBar.title = getString(R.string.hint_settings).toUpperCase(Locale.getDefault())
        }

        // bind delete local products button
        val deleteProductsButton = findViewById<View>(R.id.button1)

        if (deleteProductsButton != null) {
            // The drawer's product list does not change at once; it is rebuilt only when
            // `updateDrawerMenu` runs again, which happens on the next `onResume`.
            deleteProductsButton.setOnClickListener { clearArchiveInBackground() }
        }

        // bind notifications switch
        mNotifications = findViewById<Switch>(R.id.text1)
        mNotifications!!.setOnCheckedChangeListener { buttonView, isChecked ->

        }

        // update version text label
        val versionLabel = findViewById<TextView>(R.id.text2)

        if (versionLabel != null) {

            try {

                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                val versionName = packageInfo.versionName
                val versionCode = packageInfo.versionCode

                // For example, versionName "1.2" and versionCode 12 give "<app name> : Version 1.2
                // (build: 12)".
                versionLabel.text = String.format(
                    Locale.getDefault(),
                    "%s : Version %s (build: %d)",
                    getString(R.string.app_name),
                    versionName,
                    versionCode
                )

            } catch (e: Exception) {
            }

        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun clearArchiveInBackground() {

        // The coroutine runs in GlobalScope and is not tied to this activity, so the deletion
        // keeps running after the activity is destroyed.
        GlobalScope.launch {
            app.db.productDao().deleteAllProducts()
        }

    }
}
