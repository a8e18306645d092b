package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.SyncRecord;

import io.requery.query.ae;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class RequerySyncStore implements EventDao.SessionIdDao {
    private final io.requery.c.b_2<Object> store;

    RequerySyncStore(final io.requery.c.b_2<Object> data) {
        this.store = data;
    }

    /**
     * Despite the name, this passes a new SyncRecord for the event, stamped with the current time,
     * to the store. It does not query for rows to remove.
     */
    @Override
    public io.reactivex.a_2 deleteByEvent(final long eventId) {
        return store.c(createSyncRecord(eventId)).c();
    }

    @Override
    public io.reactivex.s<List<Long>> watchIds() {
        // Ids keep the query's record order, and an event recorded more than once appears more
        // than once.
        return ((io.requery.c.d) ((io.requery.query.v) store.a(SyncRecord.class,
                new io.requery.meta.l[0]).a(SyncRecord.TIMESTAMP.Q())).get()).h()
                .h(ae::a)
                .h(records -> toIds(records))
                .l();
    }

    private static SyncRecord createSyncRecord(final long eventId) {
        final SyncRecord record = new SyncRecord();
        record.setEventId(eventId);
        record.setTimestamp(new Date());
        return record;
    }

    /**
     * Pre-sized to the record count. Empty input gives an empty list.
     */
    private static List<Long> toIds(final List<SyncRecord> records) {
        final List<Long> ids = new ArrayList<>(records.size());

        for (final SyncRecord record : records) {
            ids.add(record.getEventId());
        }

        return ids;
    }
}
