package ad.elo.androidsdk

/**
 * How [EloAdView] handles descriptions that don't fit on a single line.
 */
enum class EloAdDescriptionOverflow {
    /** Single-line scrolling marquee. */
    Marquee,

    /** Truncate with ellipsis at the end. */
    Truncate,
}
