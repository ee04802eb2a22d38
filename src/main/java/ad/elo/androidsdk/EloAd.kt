package ad.elo.androidsdk

import ad.elo.androidsdk.internal.OfferType
import com.squareup.moshi.Json

/** One ad for an ad unit, as the ad server gives it; show it with [EloAdView]. */
data class EloAd(
    val id: String,
    @Json(name = "ad_unit_id") val adUnitId: String,
    val title: String,
    val description: String,
    @Json(name = "image_url") val imageUrl: String,
    @Json(name = "call_to_action") val callToAction: String,
    @Json(name = "click_url") val clickUrl: String,
    @Json(name = "impression_url") val impressionUrl: String,
    /** Null when the server's offer type is unknown or not a string. */
    @Json(name = "offer_type") val offerType: OfferType? = null,
)
