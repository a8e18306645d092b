/*
 * Stores SyncRecord rows, each holding an event id and the moment it was written, and reads the
 * ids back newest first. createSyncRecord stamps each record, and toIds reduces the sorted records
 * to their event ids.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.SyncRecord;

import io.requery.query.Result;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class RequerySyncStore implements EventDao.SessionIdDao {
    private final io.requery.reactivex.ReactiveEntityStore<Object> store;

    RequerySyncStore(final io.requery.reactivex.ReactiveEntityStore<Object> data) {
        this.store = data;
    }

    @Override
    public io.reactivex.Completable deleteByEvent(final long eventId) {
        return store.upsert(createSyncRecord(eventId)).ignoreElement();
    }

    @Override
    public io.reactivex.Single<List<Long>> watchIds() {
        // Sorted by TIMESTAMP descending, so the most recently written id comes first.
        // firstOrError takes only the first emitted result list, so the Single ends after that
        // snapshot, and it errors if the stream ends without one.
        return ((io.requery.reactivex.ReactiveResult) ((io.requery.query.Limit) store.select(SyncRecord.class,
                new io.requery.meta.QueryAttribute[0]).orderBy(SyncRecord.TIMESTAMP.desc())).get()).observableResult()
                .map(result -> ((Result) result).toList())
                .map(records -> toIds((List<SyncRecord>) records))
                .firstOrError();
    }

    private static SyncRecord createSyncRecord(final long eventId) {
        final SyncRecord record = new SyncRecord();
        record.setEventId(eventId);
        // Wall-clock time of creation, which watchIds sorts on.
        record.setTimestamp(new Date());
        return record;
    }

    private static List<Long> toIds(final List<SyncRecord> records) {
        // Presized to the record count. The order is kept, so ids stay newest first.
        final List<Long> ids = new ArrayList<>(records.size());

        for (final SyncRecord record : records) {
            ids.add(record.getEventId());
        }

        return ids;
    }
}
