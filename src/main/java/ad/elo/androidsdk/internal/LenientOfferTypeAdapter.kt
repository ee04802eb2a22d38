/*
 * Converts OfferType to and from its exact enum name and tolerates bad input by yielding null
 * instead of throwing.
 */
package ad.elo.androidsdk.internal

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

internal object LenientOfferTypeAdapter {
    // Unknown names and non-string values map to null instead of failing.
    @FromJson
    fun fromJson(reader: JsonReader): OfferType? = when (reader.peek()) {
        // Matching is exact and case-sensitive, so a lower-cased form of a valid name still yields
        // null.
        JsonReader.Token.STRING -> reader.nextString().let { raw ->
            OfferType.entries.find { it.name == raw }
        }
        JsonReader.Token.NULL -> reader.nextNull<OfferType>()
        else -> { reader.skipValue(); null }
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: OfferType?) {
        if (value == null) writer.nullValue() else writer.value(value.name)
    }
}
