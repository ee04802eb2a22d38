/*
 * Provides one Coil ImageLoader per process, with an SVG decoder registered, built on the first
 * get call and reused after that. get and overrideForTesting share the volatile field and the same
 * lock. Passing null to overrideForTesting makes the next get build a new loader.
 */
package ad.elo.androidsdk.internal.ui

import android.content.Context
import androidx.annotation.VisibleForTesting
import coil.ImageLoader
import coil.decode.SvgDecoder

/**
 * The single lazily-constructed Coil [ImageLoader] shared by the SDK's ad images.
 *
 * It includes the SVG decoder (Coil core doesn't decode `image/svg+xml`), so the SDK's internal
 * loads need no caller setup.
 */
internal object AdImageLoader {
    @Volatile
    private var instance: ImageLoader? = null

    /**
     * The shared loader, built on first use. `applicationContext` so the loader never holds an
     * Activity.
     */
    fun get(context: Context): ImageLoader =
        instance ?: synchronized(this) {
            // Checked again inside the lock, so two threads that both saw null before locking
            // still build only one loader.
            instance ?: ImageLoader
                .Builder(context.applicationContext)
                .components {
                    add(SvgDecoder.Factory())
                }.build()
                .also { instance = it }
        }

    /**
     * Replaces the process-wide loader. Test-only seam: production code must reach it through
     * [get].
     */
    @VisibleForTesting
    fun overrideForTesting(loader: ImageLoader?) {
        synchronized(this) { instance = loader }
    }
}
