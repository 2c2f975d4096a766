package com.prirerex.easycheck.net

import com.prirerex.easycheck.Constants
import com.prirerex.easycheck.api.ApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the ApiService on Constants.BASE_URL: Gson reads the replies, and every call is an
 * RxJava 2 Observable.
 */
object RetrofitManager {

    private var baseUrl: String? = null
    /**
     * Changed together with baseUrl, only inside the synchronized getService.
     */
    private var apiService: ApiService? = null

    /**
     * The service is built once per base URL, so a changed easycheck.baseUrl takes effect on the
     * next call.
     */
    @Synchronized
    fun getService(): ApiService {
        val url = Constants.BASE_URL
        // Strings are compared, so the same URL read again reuses the built service.
        if (apiService == null || url != baseUrl) {
            // Retrofit rejects a base URL that does not end in "/", so BASE_URL keeps the slash.
            apiService = Retrofit.Builder()
                .baseUrl(url)
                .client(OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
            baseUrl = url
        }
        return apiService!!
    }
}
