package it.talderix.rfid.app

import android.app.Application

import androidx.room.Room

import it.talderix.rfid.R
import it.talderix.rfid.api.ApiManager
import it.talderix.rfid.data.AppDatabase

class TalderixApp : Application() {

    // the locally saved products
    val db: AppDatabase by lazy { Room.databaseBuilder(this, AppDatabase::class.java, "products.db").build() }

    override fun onCreate() {
        super.onCreate()

        // the tag server's address is a setting
        ApiManager.baseUrl = getString(R.string.url_api)
    }
}
