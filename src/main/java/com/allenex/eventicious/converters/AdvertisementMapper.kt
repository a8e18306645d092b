/*
 * Converts advertisements received from the API into database entities for one event and locale.
 * toEntity copies each field onto a new AdvertisementEntity. It turns the numeric tap action and
 * background style into enum values, with fallbacks. It also links every given location whose id
 * matches one of the ad's location ids. toEntityMap runs this over a collection and indexes the
 * results by id.
 */
package com.allenex.eventicious.converters

import com.allenex.eventicious.db.entities.Advertisement
import com.allenex.eventicious.db.entities.AdvertisementEntity
import com.allenex.eventicious.db.entities.LocationEntity

fun com.allenex.eventicious.api.model.schedule.Advertisement.toEntity(
    eventId: Long,
    locale: String,
    locations: Collection<LocationEntity>
): Advertisement? {
    val advertisement = this
    // An ad with a null id makes the return inside apply exit toEntity with null, so toEntityMap
    // drops that ad.
    return AdvertisementEntity().apply {
        (advertisement.id ?: return null).let { id ->
            setKey(createKey(id, eventId, locale))
            setId(id)
            setEventId(eventId)
            setLocale(locale)
            setStartDate(advertisement.startDate)
            setEndDate(advertisement.endDate)
            setTitle(advertisement.title)
            // A missing active flag is stored as inactive.
            setActive(advertisement.active ?: false)
            setText(advertisement.text)
            setImageUrl(advertisement.imageUrl)
            setPriority(advertisement.priority)
            setShowDuration(advertisement.showDuration)
            val actionOnTaps = Advertisement.ActionOnTap.values()
            // The tap action arrives as an enum ordinal. A null value and any index outside
            // 0..lastIndex both give DO_NOTHING; for example, an index equal to values().size or
            // -1 falls back.
            val actionOnTapIndex = advertisement.actionOnTap ?: Advertisement.ActionOnTap.DO_NOTHING.ordinal
            val actionOnTap = if (actionOnTapIndex >= 0 && actionOnTapIndex <= actionOnTaps.lastIndex) {
                actionOnTaps[actionOnTapIndex]
            } else {
                Advertisement.ActionOnTap.DO_NOTHING
            }
            setActionOnTap(actionOnTap)

            setUrl(advertisement.link)
            setBackgroundColor(advertisement.backgroundColor)
            setButtonText(advertisement.buttonText)
            setTextColor(advertisement.textColor)
            setButtonColor(advertisement.buttonColor)
            setGradientStartColor(advertisement.gradientStartColor)
            setGradientEndColor(advertisement.gradientEndColor)
            val backgroundStyles = Advertisement.BackgroundStyle.values()
            // Same rule for the background style: GRADIENT is both the default for null and the
            // fallback for an out-of-range ordinal.
            val backgroundStyleIndex = advertisement.backgroundStyle ?: Advertisement.BackgroundStyle.GRADIENT.ordinal
            val backgroundStyle = if (backgroundStyleIndex >= 0 && backgroundStyleIndex <= backgroundStyles.lastIndex) {
                backgroundStyles[backgroundStyleIndex]
            } else {
                Advertisement.BackgroundStyle.GRADIENT
            }
            setBackgroundStyle(backgroundStyle)
            setBackgroundImage(advertisement.backgroundImage)
            setCloseDelay(advertisement.closeDelay)
            setShowFrequency(advertisement.showFrequency)
            // Each location id is converted to Long and matched against LocationEntity.id. Ids
            // with no matching location are skipped, and find takes the first match.
            getSurveys().addAll(advertisement.locationIds.mapNotNull { referenceId -> locations.find { it.id == referenceId.toLong() } })
        }
    }
}

fun toEntityMap(
    eventId: Long,
    locale: String,
    advertisements: Collection<com.allenex.eventicious.api.model.schedule.Advertisement>,
    locations: Collection<LocationEntity>
): Map<Long, Advertisement> {
    // If two ads share an id, associateBy keeps the later one.
    return advertisements
        .mapNotNull { ad -> ad.toEntity(eventId, locale, locations) }
        .associateBy { it.id }
}
