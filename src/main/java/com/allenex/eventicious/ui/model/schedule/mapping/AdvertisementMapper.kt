/*
 * Copies an Advertisement into one of two advert item types. Both functions fill the same fields
 * the same way and differ only in the class they build. The file-level JvmName lets Java call them
 * as static AdvertisementMapper methods.
 */
@file:JvmName("AdvertisementMapper")

package com.allenex.eventicious.ui.model.schedule.mapping

import com.allenex.eventicious.db.entities.Advertisement
import com.allenex.eventicious.ui.model.schedule.items.AdvertItemWithBackground
import com.allenex.eventicious.ui.model.schedule.items.AdvertItemWithLogoOrTitle

/**
 * The three colors are unwrapped with .value, isActive decides whether the title is shown, url
 * becomes site, and imageUrl becomes the logo, kept apart from the background image.
 */
fun Advertisement.toAdvertisementItem(): AdvertItemWithBackground {
    return AdvertItemWithBackground(
            title = title,
            startDate = startDate,
            endDate = endDate,
            site = url,
            image = backgroundImage,
            backgroundStyle = backgroundStyle,
            startColor = gradientStartColor.value,
            endColor = gradientEndColor.value,
            actionOnTap = actionOnTap,
            titleColor = textColor.value,
            isShowTitle = isActive,
            logo = imageUrl)
}

/**
 * Fields match toAdvertisementItem exactly; only the result type, AdvertItemWithLogoOrTitle,
 * differs.
 */
fun Advertisement.toAdvertisementCompactItem(): AdvertItemWithLogoOrTitle {
    return AdvertItemWithLogoOrTitle(
            title = title,
            startDate = startDate,
            endDate = endDate,
            site = url,
            image = backgroundImage,
            backgroundStyle = backgroundStyle,
            startColor = gradientStartColor.value,
            endColor = gradientEndColor.value,
            actionOnTap = actionOnTap,
            titleColor = textColor.value,
            isShowTitle = isActive,
            logo = imageUrl)
}
