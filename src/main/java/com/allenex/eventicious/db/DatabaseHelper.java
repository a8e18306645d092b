/*
 * Extends requery's Android DatabaseSource so that its configuration carries one entity cache and
 * one transaction listener set, both created with the helper. onConfigure attaches them, and the
 * package-private getters let EventDatabase and TableChangeSource reach the same objects.
 * onUpgrade wraps the library's own schema upgrade between two MigrationRunner passes.
 */
package com.allenex.eventicious.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.migrations.MigrationRunner;

import io.requery.EntityCache;

final class DatabaseHelper extends io.requery.android.sqlite.DatabaseSource {
    /**
     * One listener set for the helper's whole life. The factory registered in onConfigure returns
     * this same instance for every transaction, so whatever is attached to it sees all of them.
     */
    private final TransactionObservable.Listeners listeners = new TransactionObservable.Listeners();
    private final EntityCache cache;
    private final Context context;

    DatabaseHelper(final Context context, final io.requery.meta.EntityModel model,
                   final String databaseName, final int version) {
        super(context, model, databaseName, version);
        this.context = context;
        cache = createCache(model);
    }

    @Override
    protected void onConfigure(io.requery.sql.ConfigurationBuilder configuration) {
        super.onConfigure(configuration);

        configuration.setEntityCache(cache);
        configuration.addTransactionListenerFactory(() -> getListenerHook());
    }

    private io.requery.TransactionListener getListenerHook() {
        return listeners;
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        final MigrationRunner migrationRunner = new MigrationRunner(context);

        // Outdated tables are dropped before the library upgrade so that step already sees them
        // gone. updateRows runs after it, against the upgraded schema.
        migrationRunner.dropOutdatedTables(db, oldVersion, newVersion);
        super.onUpgrade(db, oldVersion, newVersion);
        migrationRunner.updateRows(db, oldVersion, newVersion);
    }

    EntityCache getCache() {
        return cache;
    }

    TransactionObservable.Listeners getListeners() {
        return listeners;
    }

    /**
     * Uses requery's reference cache rather than a serializable one.
     */
    private static EntityCache createCache(io.requery.meta.EntityModel model) {
        return new io.requery.cache.EntityCacheBuilder(model)
                .useReferenceCache(true)
                .useSerializableCache(false)
                .build();
    }
}
