/*
 * Converts epoch timestamps to local date-times and day counts, parses offset date-time strings
 * and supplies shared DateTimeFormatter instances. Each formatter is built lazily on first use and
 * reused afterwards, and the month-name patterns capture the device locale at that moment.
 * Timestamps pass through toMillis before conversion, so both seconds and milliseconds are
 * accepted. The DateTimeUtils object exposes part of this as static methods.
 */
package app.certificates

import app.ui.DeviceInfo
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.WeekFields

private val weekFields = WeekFields.of(getDeviceLocale())

/**
 * Values with more than 10 characters are taken as milliseconds and the rest as seconds. For
 * example, 1700000000 has 10 digits and becomes 1700000000000, while 1700000000000 is returned
 * unchanged.
 */
fun Long.toMillis(): Long = if (toString().length > 10) {
    this
} else {
    this * 1000
}

/**
 * The count itself comes from DeviceInfo.daysUntil, applied to the timestamp as a local date-time
 * in the system default zone.
 */
fun Long.getDaysUntil(): Int = DeviceInfo.daysUntil(this.parseTimeStamp())

private val dotDateTimeFormatter by lazy {
  DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
}

@get:JvmName("longDateTimeFormatterLazy")
private val longDateTimeFormatter by lazy {
  // The locale is read only once, when this formatter is first used, so MMMM month names keep that
  // locale even after the device locale changes.
  DateTimeFormatter.ofPattern("dd MMMM yyyy HH:mm", getDeviceLocale())
}

@get:JvmName("longDateTimeCommaFormatterLazy")
private val longDateTimeCommaFormatter by lazy {
  DateTimeFormatter.ofPattern("dd MMMM yyyy, HH:mm", getDeviceLocale())
}

private val dayMonthYearFormatter by lazy {
  DateTimeFormatter.ofPattern("dd MMMM yyyy", getDeviceLocale())
}

@get:JvmName("dayMonthTimeFormatterLazy")
private val dayMonthTimeFormatter by lazy {
  DateTimeFormatter.ofPattern("dd MMMM HH:mm", getDeviceLocale())
}

private val dayMonthTimeAltFormatter by lazy {
  DateTimeFormatter.ofPattern("dd MMMM HH:mm", getDeviceLocale())
}

@get:JvmName("timeFormatterLazy")
private val timeFormatter by lazy {
  DateTimeFormatter.ofPattern("HH:mm")
}

@get:JvmName("dotDateFormatterLazy")
private val dotDateFormatter by lazy {
  DateTimeFormatter.ofPattern("dd.MM.yyyy")
}

private val isoDateAltFormatter by lazy {
  DateTimeFormatter.ofPattern("yyyy-MM-dd")
}

private val isoDateTimeOffsetFormatter by lazy {
  DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")
}

private val isoDateFormatter by lazy {
  DateTimeFormatter.ofPattern("yyyy-MM-dd")
}

private val monthYearFormatter by lazy {
  DateTimeFormatter.ofPattern("MM.yyyy")
}

@get:JvmName("shortDayMonthYearFormatterLazy")
private val shortDayMonthYearFormatter by lazy {
  DateTimeFormatter.ofPattern("d MMMM yyyy", getDeviceLocale())
}

fun getLongDateTimeFormatter():DateTimeFormatter = longDateTimeFormatter

fun getLongDateTimeCommaFormatter() = longDateTimeCommaFormatter

fun getDayMonthTimeFormatter(): DateTimeFormatter = dayMonthTimeFormatter

fun getShortDayMonthYearFormatter(): DateTimeFormatter = shortDayMonthYearFormatter

fun getDotDateFormatter(): DateTimeFormatter = dotDateFormatter

fun getTimeFormatter(): DateTimeFormatter = timeFormatter

/**
 * The default formatter requires an offset such as +03:00 in the text; text that does not match
 * throws DateTimeParseException.
 */
fun String.parseZonedDateTime(formatter: DateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME): ZonedDateTime = ZonedDateTime.parse(this, formatter)

/**
 * The result is wall-clock time in the system default zone, so one timestamp gives different
 * values on devices in different zones.
 */
fun Long.parseTimeStamp(): LocalDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(this.toMillis()), ZoneId.systemDefault())

fun Long.toLocalDateTime() = parseTimeStamp()

/**
 * The helpers above under the file's name, as the Kotlin screens call them.
 */
object DateTimeUtils {
    @JvmStatic
    fun getDaysUntil(time: Long) = time.getDaysUntil()

    @JvmStatic
    fun parseZonedDateTime(text: String) = text.parseZonedDateTime()

    @JvmStatic
    fun toLocalDateTime(time: Long) = time.parseTimeStamp()

    @JvmStatic
    fun getShortDayMonthYearFormatter(): DateTimeFormatter = shortDayMonthYearFormatter

    @JvmStatic
    fun getDotDateFormatter(): DateTimeFormatter = dotDateFormatter
}
