/*
 * Advert row with the same fields as AdvertItemWithBackground, with backgroundStyle and
 * actionOnTap non-null. Because it is a distinct data class, code can branch on its type. Equality
 * with the other advert class is always false.
 */
package com.allenex.eventicious.ui.model.schedule.items

import com.allenex.eventicious.db.entities.Advertisement
import java.util.Date

data class AdvertItemWithLogoOrTitle(
        override val title: String,
        override val startDate: Date?,
        override val endDate: Date?,
        override val site: String?,
        override val image: String?,
        override val backgroundStyle: Advertisement.BackgroundStyle,
        override val startColor: Int,
        override val endColor: Int,
        override val actionOnTap: Advertisement.ActionOnTap,
        override val titleColor: Int,
        override val isShowTitle: Boolean,
        override val logo: String?
) : AdvertItem
