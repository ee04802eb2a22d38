/*
 * Reads the global animator duration scale once per Context and turns it into a boolean for
 * composables. The result is remembered, so a change to the setting is not picked up while the
 * same Context stays in composition.
 */
package ad.elo.androidsdk.internal.ui

import android.content.Context
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Whether system animations are enabled -- false only when the OS animator-duration scale is
 * zero. Defaults to true when the setting can't be read.
 */
@Composable
internal fun rememberAnimationsEnabled(): Boolean {
    val context = LocalContext.current
    return remember(context) { animationsEnabled(context) }
}

private fun animationsEnabled(context: Context): Boolean =
    runCatching {
        Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f
    }.getOrDefault(true)
