/*
 * Tests Elo against a MockWebServer mounted under /api/. Each test decodes the Base64 X-Elo-State
 * header of the requests the server records, in the order they were sent. A helper queues a fixed
 * ad JSON and loads it synchronously, so each loadAd call uses up exactly one queued response and
 * leaves one request to read.
 */
package ad.elo.androidsdk

import ad.elo.androidsdk.internal.EloStatePayload
import ad.elo.androidsdk.internal.EloStatePayloadJsonAdapter
import ad.elo.androidsdk.internal.OfferType
import androidx.test.core.app.ApplicationProvider
import com.squareup.moshi.Moshi
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EloTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun initialize(publisherId: String = "pub") =
        Elo.initialize(ApplicationProvider.getApplicationContext(), publisherId, server.url("/api/").toString())

    /** Loads an ad of ad unit u-1 whose offer type is [offerType], as JSON. */
    private fun loadAd(offerType: String = "\"FreeTrial\""): EloAd {
        // The impression_url is relative, so the ping is expected at /api/imp/a1, resolved against
        // the base URL.
        server.enqueue(MockResponse().setBody("""{"id":"a1","ad_unit_id":"u-1","title":"T","description":"D","image_url":"",
            "call_to_action":"Go","click_url":"https://shop.test","impression_url":"imp/a1","offer_type":$offerType}"""))
        return runBlocking { Elo.loadAd("u-1") }
    }

    private fun state(): Pair<String, EloStatePayload> {
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        val json = String(Base64.getDecoder().decode(request.getHeader("X-Elo-State")))
        // Returns "METHOD path" together with the decoded payload. It waits up to 5 s, and a
        // missing request fails on the !!.
        return "${request.method} ${request.path}" to EloStatePayloadJsonAdapter(Moshi.Builder().build()).fromJson(json)!!
    }

    @Test
    fun visitorIdOutlivesInitializeWhileEachSessionIsNew() {
        initialize()
        loadAd()
        initialize()
        loadAd()
        // The two requests are read in order: the one from the first initialize, then the one from
        // the second.
        val (first, second) = List(2) { state().second }
        // The visitor id comes back from shared preferences, so it survives a second initialize,
        // while each initialize draws a new session id.
        assertEquals(first.visitorId, second.visitorId)
        assertNotEquals(first.sessionId, second.sessionId)
    }

    @Test
    fun loadAdAsksForTheAdUnitWithItsState() {
        initialize("pub-9")
        assertEquals(OfferType.FreeTrial, loadAd().offerType)
        val (request, state) = state()
        assertEquals("GET /api/ads/u-1 pub-9 u-1", "$request ${state.publisherId} ${state.adUnitId}")
        // A wrong-case name still loads the ad (title "T"). A number or an unknown name leaves
        // offerType null instead of failing the whole ad.
        assertEquals(listOf("T", null, null), listOf(loadAd("\"freeTrial\"").title, loadAd("7").offerType, loadAd("\"Gift\"").offerType))
    }

    @Test
    fun trackImpressionPostsToTheImpressionUrl() {
        initialize()
        val ad = loadAd()
        // Reads the loadAd request first, so the next state() call gets the ping.
        state()
        server.enqueue(MockResponse())
        Elo.trackImpression(ad)
        val (request, state) = state()
        assertEquals("POST /api/imp/a1 u-1", "$request ${state.adUnitId}")
    }
}
