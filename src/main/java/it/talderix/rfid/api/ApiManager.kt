package it.talderix.rfid.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/** The tag server: it tells the page address of a tag by its uid. */
interface ApiManager {

    @GET("url")
    fun getUrlForId(@Query("service") service: String, @Query("id") uid: String): Deferred<Response<UrlResponse>>

    companion object {

        // the server's address, set by TalderixApp from the url_api setting
        lateinit var baseUrl: String

        private val client: ApiManager by lazy {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
                .create(ApiManager::class.java)
        }

        fun getInstance(): ApiManager = client
    }
}
