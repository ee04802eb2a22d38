/*
 * Unit tests with no Android runtime for the state header's JSON and Base64 encoding, the
 * hand-written payload adapter, the lenient offer-type adapter and the once-per-id impression
 * registry. Each test builds its own Moshi, with only the adapters it needs.
 */
package ad.elo.androidsdk.internal

import ad.elo.androidsdk.internal.ui.AdTrackingRegistry
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Base64

class StateTest {
    /**
     * The adapter is built directly from a bare Moshi, so these tests check the hand-written code
     * itself and not a generated or reflective adapter.
     */
    private val adapter = EloStatePayloadJsonAdapter(Moshi.Builder().build())

    @Test
    fun encodeGivesBase64OfTheFiveSnakeCaseFields() {
        // The fifth argument fixes the timestamp, so the encoded JSON can be compared exactly,
        // with key order and snake_case names included.
        val json = String(Base64.getDecoder().decode(StateHeader.encode("v", "s", "p", "u", 42)))
        assertEquals(
            """{"visitor_id":"v","session_id":"s","publisher_id":"p","ad_unit_id":"u","timestamp":42}""",
            json,
        )
    }

    @Test
    fun fromJsonSkipsUnknownKeysAndFailsOnMissingOrNullOnes() {
        // The unknown key holds a nested array and object that must be skipped whole, and the
        // known keys come in reverse order.
        val payload = adapter.fromJson(
            """{"extra":[1,{"a":2}],"timestamp":7,"ad_unit_id":"u","publisher_id":"p","session_id":"s","visitor_id":"v"}""",
        )
        assertEquals(EloStatePayload("v", "s", "p", "u", 7), payload)
        val missing = assertThrows(JsonDataException::class.java) {
            adapter.fromJson("""{"visitor_id":"v","session_id":"s","publisher_id":"p","timestamp":7}""")
        }
        // A missing field fails with a JsonDataException whose message names the JSON key, not the
        // Kotlin property.
        assertTrue(missing.message!!.contains("ad_unit_id"))
        // A JSON null for a non-null field fails at that key, before any later missing field is
        // reported.
        val nulled = assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"session_id":null}""") }
        assertTrue(nulled.message!!.contains("session_id"))
    }

    @Test
    fun offerTypeIsReadByItsExactNameElseNull() {
        val offerTypes = Moshi.Builder().add(LenientOfferTypeAdapter).build().adapter(OfferType::class.java)
        assertEquals(OfferType.Cashback, offerTypes.fromJson("\"Cashback\""))
        // Only the exact constant name maps. Wrong case, an unknown name, a number and JSON null
        // all give null instead of throwing.
        for (json in listOf("\"cashback\"", "\"Gift\"", "3", "null")) assertNull(offerTypes.fromJson(json))
    }

    @Test
    fun registryFiresOncePerId() {
        // The registry lives for the whole process, so these ids are used nowhere else in the
        // tests; the first call for each id must return true.
        assertTrue(AdTrackingRegistry.markFiredIfFirst("registry-a"))
        assertTrue(AdTrackingRegistry.markFiredIfFirst("registry-b"))
        assertEquals(false, AdTrackingRegistry.markFiredIfFirst("registry-a"))
    }
}
