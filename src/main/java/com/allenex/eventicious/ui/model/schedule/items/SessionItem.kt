/*
 * Schedule item that also carries event and server ids plus a Session.Style.
 */
package com.allenex.eventicious.ui.model.schedule.items

import com.allenex.eventicious.db.entities.Session

interface SessionItem : ScheduleItem {
    val eventId: Long
    val serverId: Long
    val style: Session.Style
}
