package ad.elo.androidsdk.internal.ui

/**
 * The promo tab bar's autoscroll constants, in one place.
 */
internal object MarqueeMetrics {
    /** Constant marquee speed. */
    const val VELOCITY_DP_PER_SECOND = 30f

    /** Rest between autonomous advances. */
    const val HOLD_MILLIS = 1_200L

    /** At-rest slack before content counts as overflowing. */
    const val OVERFLOW_TOLERANCE_PX = 1
}
