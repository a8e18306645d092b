package com.allenex.eventicious.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.migrations.MigrationRunner;

import io.requery.c_2;

/**
 * Opens the database for the requery model and adds a shared cache and transaction listeners to
 * its configuration.
 */
final class DatabaseHelper extends io.requery.a.a.f {
    private final TransactionObservable.Listeners listeners = new TransactionObservable.Listeners();
    private final c_2 cache;
    private final Context context;

    DatabaseHelper(final Context context, final io.requery.meta.f model,
                   final String databaseName, final int version) {
        super(context, model, databaseName, version);
        this.context = context;
        cache = createCache(model);
    }

    @Override
    protected void a(io.requery.sql.k configuration) {
        super.a(configuration);

        configuration.a(cache);
        configuration.a(() -> getListenerHook());
    }

    private io.requery.h getListenerHook() {
        return listeners;
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        final MigrationRunner migrationRunner = new MigrationRunner(context);

        migrationRunner.dropOutdatedTables(db, oldVersion, newVersion);
        super.onUpgrade(db, oldVersion, newVersion);
        migrationRunner.updateRows(db, oldVersion, newVersion);
    }

    c_2 getCache() {
        return cache;
    }

    TransactionObservable.Listeners getListeners() {
        return listeners;
    }

    private static c_2 createCache(io.requery.meta.f model) {
        return new io.requery.cache.b_2(model)
                .a(true)
                .b(false)
                .a();
    }
}
