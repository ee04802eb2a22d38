/*
 * Serializes the four identifiers and a millisecond timestamp to JSON, then Base64-encodes its
 * UTF-8 bytes into a single string.
 */
package ad.elo.androidsdk.internal

import com.squareup.moshi.Moshi
import java.util.Base64

internal object StateHeader {
    /**
     * The adapter is built once, on first use.
     */
    private val adapter by lazy { Moshi.Builder().build().adapter(EloStatePayload::class.java) }

    fun encode(
        visitorId: String,
        sessionId: String,
        publisherId: String,
        adUnitId: String,
        timestampMs: Long = System.currentTimeMillis(),
    ): String {
        val payload = EloStatePayload(visitorId, sessionId, publisherId, adUnitId, timestampMs)
        return Base64.getEncoder().encodeToString(adapter.toJson(payload).toByteArray(Charsets.UTF_8))
    }
}
