/*
 * Renders one ad as a Material 3 card and connects its two outputs: a tap on the button hands the
 * click URL to the system as a view intent, and the modifier added to the card reports the
 * impression. Every style value is a nullable field of EloAdStyle that falls back, where it is
 * used, to a fixed size or a theme default, so a field left null keeps the default look. The
 * description's scrolling is decided once per composition from the overflow setting and the
 * device's animation setting, then passed down to MarqueeText.
 */
package ad.elo.androidsdk

import ad.elo.androidsdk.internal.ui.AdImageLoader
import ad.elo.androidsdk.internal.ui.MarqueeText
import ad.elo.androidsdk.internal.ui.adImpressionTracking
import ad.elo.androidsdk.internal.ui.rememberAnimationsEnabled
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgeDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Shows [ad] as a card: its image, title, offer badge, description and a call-to-action button
 * that opens the ad's click URL. Reports the ad's impression once it has been half visible for a
 * second. Each non-null field of [style] overrides the view's own default.
 */
@Composable
fun EloAdView(ad: EloAd, modifier: Modifier = Modifier, style: EloAdStyle = EloAdStyle.Default) {
    val context = LocalContext.current
    // A null overflow setting counts as Marquee, so long descriptions scroll unless the style
    // picks another overflow.
    val overflow = style.descriptionOverflow ?: EloAdDescriptionOverflow.Marquee
    // Because of the short-circuit, rememberAnimationsEnabled is only called for Marquee; any
    // other overflow gives animate = false and a still description, as the Truncate test expects.
    val animate = overflow == EloAdDescriptionOverflow.Marquee && rememberAnimationsEnabled()
    Card(
        modifier = modifier.adImpressionTracking(ad),
        shape = style.cornerRadius?.let { RoundedCornerShape(it) } ?: CardDefaults.shape,
        colors = CardDefaults.cardColors(containerColor = style.cardBackground ?: Color.Unspecified),
        border = BorderStroke(
            style.borderWidth ?: 1.dp,
            style.borderColor ?: MaterialTheme.colorScheme.outlineVariant,
        ),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The image is 120 dp tall across the full width and uses the title as its
            // accessibility text. It loads through AdImageLoader, which the tests show can decode
            // SVG.
            AsyncImage(
                model = ad.imageUrl,
                contentDescription = ad.title,
                imageLoader = AdImageLoader.get(context),
                modifier = Modifier.fillMaxWidth().height(120.dp),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the title the row's leftover width, so the badge keeps its own
                // size at the row's end. Color.Unspecified leaves the text color to the theme.
                Text(
                    text = ad.title,
                    color = style.titleColor ?: Color.Unspecified,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                // No badge when offerType is null. Otherwise the badge shows the enum constant's
                // name as written, so OfferType.FreeTrial shows "FreeTrial".
                ad.offerType?.let {
                    Badge(containerColor = style.badgeColor ?: BadgeDefaults.containerColor) { Text(it.name) }
                }
            }
            MarqueeText(
                text = ad.description,
                color = style.descriptionColor ?: Color.Unspecified,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                animate = animate,
                modifier = Modifier.fillMaxWidth(),
            )
            // The click URL is opened with an ACTION_VIEW intent started from the composition's
            // LocalContext.
            Button(
                onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickUrl))) },
                colors = ButtonDefaults.buttonColors(
                    containerColor = style.callToActionBackground ?: Color.Unspecified,
                    contentColor = style.callToActionForeground ?: Color.Unspecified,
                ),
            ) {
                Text(ad.callToAction)
            }
        }
    }
}
