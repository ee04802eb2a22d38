/*
 * Holds optional color, border, corner-radius and description-overflow overrides as an immutable
 * data class. Each null field leaves that property unset, so callers pass only the values they
 * want to change.
 */
package ad.elo.androidsdk

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Optional visual overrides for [EloAdView]. A `null` value leaves the
 * corresponding property unset.
 */
@Stable
data class EloAdStyle(
    /** Card background. */
    val cardBackground: Color? = null,
    /** Title color. */
    val titleColor: Color? = null,
    /** Description color. */
    val descriptionColor: Color? = null,
    /** Badge color. */
    val badgeColor: Color? = null,
    /** CTA button background. */
    val callToActionBackground: Color? = null,
    /** CTA button label color. */
    val callToActionForeground: Color? = null,
    /** Card border color. */
    val borderColor: Color? = null,
    /** Card border width. */
    val borderWidth: Dp? = null,
    /** Card corner radius. */
    val cornerRadius: Dp? = null,
    /** Description overflow behavior. */
    val descriptionOverflow: EloAdDescriptionOverflow? = null,
) {
    companion object {
        /**
         * Every field is null here, so Default overrides nothing; copy() from it to change just a
         * few fields.
         */
        val Default: EloAdStyle = EloAdStyle()
    }
}
