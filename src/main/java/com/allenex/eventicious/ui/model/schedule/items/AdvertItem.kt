/*
 * Shared shape of advert rows in the schedule, adding appearance and tap-action fields to
 * ScheduleItem; backgroundStyle and actionOnTap stay nullable here.
 */
package com.allenex.eventicious.ui.model.schedule.items

import com.allenex.eventicious.db.entities.Advertisement

interface AdvertItem : ScheduleItem {
    val site: String?
    val image: String?
    val backgroundStyle: Advertisement.BackgroundStyle?
    val startColor: Int
    val endColor: Int
    val actionOnTap: Advertisement.ActionOnTap?
    val titleColor: Int
    val isShowTitle: Boolean
    val logo: String?
}
