/*
 * Measures how much of a composable lies inside its host view's visible window rect after each
 * global layout pass. That fraction drives both viewability reports and impression timing. It is
 * held in Compose state, so each change recomposes. Crossing 0.5 flips viewable, which restarts
 * both effects keyed on it. Impressions also pass through AdTrackingRegistry's per-id gate.
 */
package ad.elo.androidsdk.internal.ui

import ad.elo.androidsdk.Elo
import ad.elo.androidsdk.EloAd
import android.graphics.Rect
import android.view.View
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import kotlinx.coroutines.delay
import kotlin.math.max
import kotlin.math.min

/**
 * Fires [ad]'s impression once, on first genuine viewing.
 *
 * "Genuine" means at least [VISIBILITY_THRESHOLD] of the ad's area visible in its window, held
 * for [DWELL_MS]. The same measurement drives [onViewabilityChanged].
 *
 * It only observes geometry and reports; it never changes what the ad looks like.
 *
 * The dwell timer is tied to the ad's id AND to "currently at least half visible": scrolling away
 * cancels it, so an ad must stay in view rather than merely appear once.
 *
 * [AdTrackingRegistry.markFiredIfFirst] makes the impression fire at most once per ad id.
 */
fun Modifier.adImpressionTracking(
    ad: EloAd,
    onViewabilityChanged: ((Boolean) -> Unit)? = null,
): Modifier =
    composed {
        val view = LocalView.current
        // Keyed on the ad id, so a new ad starts at 0 and never inherits another ad's visibility.
        var visibleFraction by remember(ad.id) { mutableFloatStateOf(0f) }
        val viewable = visibleFraction >= VISIBILITY_THRESHOLD
        val currentOnViewabilityChanged by rememberUpdatedState(onViewabilityChanged)
        // Runs on the first composition and on every flip of viewable, so callers first receive
        // false. rememberUpdatedState lets a new lambda take effect without restarting the effect.
        LaunchedEffect(ad.id, viewable) { currentOnViewabilityChanged?.invoke(viewable) }
        // Key is the stable id, not the EloAd instance, so a new instance for the same ad does
        // not restart the dwell window.
        LaunchedEffect(ad.id, viewable) {
            if (visibleFraction < VISIBILITY_THRESHOLD) return@LaunchedEffect
            // If visibility falls below 0.5 during this wait, viewable flips and this coroutine is
            // cancelled, so the delay never completes.
            delay(DWELL_MS)
            // `markFiredIfFirst` is the once-per-ad-id gate.
            if (
                visibleFraction >= VISIBILITY_THRESHOLD &&
                AdTrackingRegistry.markFiredIfFirst(ad.id)
            ) {
                Elo.trackImpression(ad)
            }
        }
        this.onGloballyPositioned { coords ->
            visibleFraction = visibleFractionIn(coords, view)
        }
    }

// Fraction of [coords]'s area that lies inside [view]'s visible window area -- 0 when scrolled
// off or not visible.
private fun visibleFractionIn(
    coords: LayoutCoordinates,
    view: View,
): Float {
    val totalArea = coords.size.width.toFloat() * coords.size.height
    // A zero-size layout counts as fully hidden, which also avoids dividing by zero below.
    if (totalArea <= 0f) return 0f
    val bounds = coords.boundsInWindow()
    if (bounds.width <= 0f || bounds.height <= 0f) return 0f

    val window = Rect()
    // getGlobalVisibleRect returns false when no part of the host view is visible, and the ad then
    // counts as 0.
    if (!view.getGlobalVisibleRect(window)) return 0f

    val left = max(bounds.left, window.left.toFloat())
    val top = max(bounds.top, window.top.toFloat())
    val right = min(bounds.right, window.right.toFloat())
    val bottom = min(bounds.bottom, window.bottom.toFloat())
    // Example: a 100x200 ad spanning top 900 to bottom 1100, in a window ending at 1000, keeps
    // 100x100 visible. That gives 10000/20000 = 0.5, exactly at the threshold.
    val visibleArea = (right - left).coerceAtLeast(0f) * (bottom - top).coerceAtLeast(0f)
    return (visibleArea / totalArea).coerceIn(0f, 1f)
}

// At least half the area must be visible.
private const val VISIBILITY_THRESHOLD = 0.5f

// The ad must stay at threshold visibility this long.
private const val DWELL_MS = 1_000L
