/*
 * Reads and writes an EloStatePayload as a JSON object under snake_case keys, with four string
 * fields and a long timestamp. fromJson collects each field into a nullable local as keys arrive
 * in any order. It builds the payload only after the object is closed, while toJson writes all
 * five keys in a fixed order.
 */
package ad.elo.androidsdk.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [EloStatePayload]: snake_case names in JSON,
 * camelCase properties in Kotlin.
 */
class EloStatePayloadJsonAdapter(moshi: Moshi) : JsonAdapter<EloStatePayload>() {
  /**
   * The position of each name here is the branch number that selectName returns in fromJson, so
   * reordering these strings requires renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "visitor_id",
      "session_id",
      "publisher_id",
      "ad_unit_id",
      "timestamp",
  )

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "visitorId")
  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "timestamp")

  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("EloStatePayload").append(')')
  }

  override fun fromJson(reader: JsonReader): EloStatePayload {
    var visitorId: String? = null
    var sessionId: String? = null
    var publisherId: String? = null
    var adUnitId: String? = null
    var timestamp: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with a JSON null value fails at once through unexpectedNull, while
        // a key that is absent fails later through missingProperty.
        0 -> visitorId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("visitorId", "visitor_id", reader)
        1 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "session_id", reader)
        2 -> publisherId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publisherId", "publisher_id", reader)
        3 -> adUnitId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adUnitId", "ad_unit_id", reader)
        4 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
        -1 -> {
          // Keys not listed in options are skipped together with their whole value, so extra
          // fields in the object are ignored.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every field must have appeared: for example, an object lacking ad_unit_id throws
    // missingProperty naming adUnitId and ad_unit_id. If a key repeats, its last value wins.
    return EloStatePayload(
        visitorId = visitorId ?: throw Util.missingProperty("visitorId", "visitor_id", reader),
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "session_id", reader),
        publisherId = publisherId ?: throw Util.missingProperty("publisherId", "publisher_id", reader),
        adUnitId = adUnitId ?: throw Util.missingProperty("adUnitId", "ad_unit_id", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: EloStatePayload?) {
    // A null payload is rejected here rather than being written as JSON null.
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("visitor_id"); stringAdapter.toJson(writer, value_.visitorId)
    writer.name("session_id"); stringAdapter.toJson(writer, value_.sessionId)
    writer.name("publisher_id"); stringAdapter.toJson(writer, value_.publisherId)
    writer.name("ad_unit_id"); stringAdapter.toJson(writer, value_.adUnitId)
    writer.name("timestamp"); longAdapter.toJson(writer, value_.timestamp)
    writer.endObject()
  }
}
