/*
 * Gson deserializer that reads a JSON string as a zoned date-time, turns it into an instant and
 * expresses that instant as a local date-time in the device's default zone.
 */
package app.json

import app.certificates.DateTimeUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.time.LocalDateTime
import java.time.ZoneId

class LocalDateTimeAdapter : JsonDeserializer<LocalDateTime?> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LocalDateTime? {
        return try {
            LocalDateTime.ofInstant(
                DateTimeUtils
                    .parseZonedDateTime(json.asJsonPrimitive.asString)
                    .toInstant(),
                ZoneId.systemDefault()
            )
        } catch (e: Exception) {
            // Any exception, such as a non-primitive element or an unparseable string, yields a
            // null field and the rest of the parse continues.
            null
        }
    }
}
