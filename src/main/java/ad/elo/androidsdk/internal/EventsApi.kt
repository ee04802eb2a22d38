/*
 * Declares a suspending POST to a full URL supplied on each call, carrying the given state string
 * as the X-Elo-State header.
 */
package ad.elo.androidsdk.internal

import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Internal Retrofit service for pinging event URLs, carrying the
 * `X-Elo-State` header.
 */
internal interface EventsApi {
    @POST
    suspend fun ping(@Url url: String, @Header("X-Elo-State") stateHeader: String?): Response<Unit>
}
