package ad.elo.androidsdk.internal

/** The kind of offer an ad makes, shown as its badge. */
enum class OfferType {
    Discount,
    FreeTrial,
    Cashback,
}
