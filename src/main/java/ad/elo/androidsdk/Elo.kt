package ad.elo.androidsdk

import ad.elo.androidsdk.internal.EventsApi
import ad.elo.androidsdk.internal.LenientOfferTypeAdapter
import ad.elo.androidsdk.internal.StateHeader
import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import java.util.UUID

/**
 * The SDK's entry point: [initialize] it once, then [loadAd] for an ad unit and show the ad with
 * [EloAdView], which reports its impression through [trackImpression].
 */
object Elo {
    private lateinit var visitorId: String
    private lateinit var sessionId: String
    private lateinit var publisherId: String
    private lateinit var adsApi: AdsApi
    private lateinit var eventsApi: EventsApi
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Keeps one visitor id for the app in its preferences, starts a new session and points the SDK
     * at the ad server's [baseUrl].
     */
    fun initialize(context: Context, publisherId: String, baseUrl: String) {
        val prefs = context.getSharedPreferences("ad.elo.androidsdk", Context.MODE_PRIVATE)
        visitorId = prefs.getString("visitor_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("visitor_id", it).apply() }
        sessionId = UUID.randomUUID().toString()
        this.publisherId = publisherId
        val moshi = Moshi.Builder().add(LenientOfferTypeAdapter).addLast(KotlinJsonAdapterFactory()).build()
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
        adsApi = retrofit.create(AdsApi::class.java)
        eventsApi = retrofit.create(EventsApi::class.java)
    }

    /** Asks the ad server for an ad for [adUnitId]. */
    suspend fun loadAd(adUnitId: String): EloAd =
        adsApi.ad(adUnitId, StateHeader.encode(visitorId, sessionId, publisherId, adUnitId))

    /** Pings [ad]'s impression URL in the background; a failed ping is dropped. */
    fun trackImpression(ad: EloAd) {
        val state = StateHeader.encode(visitorId, sessionId, publisherId, ad.adUnitId)
        scope.launch { runCatching { eventsApi.ping(ad.impressionUrl, state) } }
    }
}

internal interface AdsApi {
    @GET("ads/{adUnitId}")
    suspend fun ad(@Path("adUnitId") adUnitId: String, @Header("X-Elo-State") stateHeader: String): EloAd
}
