/*
 * Turns the helper's transaction listener events into an Observable of entity classes, mapping
 * each set of requery Types reported through TransactionObservable to the set of their base Java
 * classes.
 */
package com.allenex.eventicious.db;

import java.util.HashSet;
import java.util.Set;

final class TableChangeSource {
    private final DatabaseHelper database;

    TableChangeSource(DatabaseHelper database) {
        this.database = database;
    }

    public io.reactivex.Observable<Set<Class>> observeTables() {
        return TransactionObservable.create(database.getListeners())
                .map(TableChangeSource::toTableClasses);
    }

    private static Set<Class> toTableClasses(Set<io.requery.meta.Type<?>> tables) {
        final Set<Class> changedTables = new HashSet<>(tables.size());

        for (final io.requery.meta.Type<?> table : tables) {
            // getBaseType gives the entity's declared class, so several Types sharing a base class
            // collapse into one entry.
            changedTables.add(table.getBaseType());
        }

        return changedTables;
    }
}
