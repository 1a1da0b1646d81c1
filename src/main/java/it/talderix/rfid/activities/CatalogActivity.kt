/*
 * Sets the catalog layout as the screen's content and titles the action bar with the catalog hint,
 * upper-cased in the default locale.
 */
package it.talderix.rfid.activities

import android.os.Bundle

import it.talderix.rfid.R

import java.util.Locale

class CatalogActivity : TalderixActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_catalog)
        supportActionBar?.title = getString(R.string.hint_catalog).toUpperCase(Locale.getDefault())
    }
}
