package ad.elo.androidsdk.internal

import com.squareup.moshi.JsonClass

/**
 * What the `X-Elo-State` header carries; Moshi reads and writes it through the hand-written
 * [EloStatePayloadJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class EloStatePayload(
    val visitorId: String,
    val sessionId: String,
    val publisherId: String,
    val adUnitId: String,
    val timestamp: Long,
)
