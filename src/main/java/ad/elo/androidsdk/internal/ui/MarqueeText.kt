/*
 * Shows one line of text that, when animate is true and the text is wider than its box, scrolls it
 * left across the overhang in a loop. onSizeChanged callbacks store the box and text widths in
 * state. Those widths give the scroll distance, and the distance gives the pass duration. A
 * LaunchedEffect keyed on them drives an Animatable offset.
 */
package ad.elo.androidsdk.internal.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

private const val MARQUEE_SPEED_DP_PER_SECOND = 30f
private const val MARQUEE_PAUSE_PER_END_MS = 1200L

internal fun marqueeScrollDistancePx(containerWidthPx: Int, textWidthPx: Int): Int {
  // Before both widths are measured this returns 0, so the first composition never scrolls.
  if (containerWidthPx <= 0 || textWidthPx <= 0) return 0
  val overhang = textWidthPx - containerWidthPx
  // An overhang of one pixel or less counts as fitting: container 200 with text 201 gives 0, with
  // text 260 gives 60.
  return if (overhang <= 1) 0 else overhang
}

internal fun marqueePassDurationMillis(distancePx: Int, density: Float): Int {
  if (distancePx <= 0) return 0
  // At density 2 this is 60 px per second, so a distance of 60 takes 1000 ms.
  val pxPerSecond = MARQUEE_SPEED_DP_PER_SECOND * density
  if (pxPerSecond <= 0f) return 0
  val seconds = distancePx.toFloat() / pxPerSecond
  return (seconds * 1000f).roundToInt()
}

@Composable
internal fun MarqueeText(
  text: String,
  color: Color,
  fontSize: TextUnit,
  lineHeight: TextUnit,
  animate: Boolean,
  modifier: Modifier = Modifier,
) {
  val density = LocalDensity.current.density
  var containerWidthPx by remember { mutableIntStateOf(0) }
  var textWidthPx by remember { mutableIntStateOf(0) }
  val offsetPx = remember { Animatable(0f) }
  val distancePx = if (animate) marqueeScrollDistancePx(containerWidthPx, textWidthPx) else 0

  // A changed overhang cancels and restarts the loop, and a distance of 0 resets the offset to the
  // left edge.
  LaunchedEffect(text, distancePx, animate) {
    if (distancePx <= 0) {
      offsetPx.snapTo(0f)
      return@LaunchedEffect
    }
    val durationMs = marqueePassDurationMillis(distancePx, density)
    // Pause at the start, scroll to the end, pause again, then restart.
    while (true) {
      // Snapping back before each pause makes every cycle restart from the left edge.
      offsetPx.snapTo(0f)
      delay(MARQUEE_PAUSE_PER_END_MS)
      offsetPx.animateTo(-distancePx.toFloat(), tween(durationMs, easing = LinearEasing))
      delay(MARQUEE_PAUSE_PER_END_MS)
    }
  }

  Box(
    modifier =
      modifier
        .clipToBounds()
        .onSizeChanged { containerWidthPx = it.width },
    contentAlignment = Alignment.TopStart,
  ) {
    Text(
      text = text,
      color = color,
      fontSize = fontSize,
      lineHeight = lineHeight,
      overflow = TextOverflow.Ellipsis,
      softWrap = false,
      maxLines = 1,
      modifier =
        Modifier
          .wrapContentWidth(align = Alignment.Start, unbounded = animate)
          .onSizeChanged { textWidthPx = it.width }
          .offset { IntOffset(offsetPx.value.roundToInt(), 0) },
    )
  }
}
