package ad.elo.androidsdk.internal.ui

import java.util.concurrent.ConcurrentHashMap

/** Remembers, for this process, the ad ids whose impression has fired. */
internal object AdTrackingRegistry {
    private val fired = ConcurrentHashMap.newKeySet<String>()

    /** True the first time it is called for [id], false every time after. */
    fun markFiredIfFirst(id: String): Boolean = fired.add(id)
}
