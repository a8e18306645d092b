/*
 * Drops the content-version table on upgrades from any version below 11; IF EXISTS makes the
 * statement a no-op when the table is already gone.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.ContentVersionEntity;

final class DropEventTableBefore11Migration implements Migration {
    @Override
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 11) {
            db.execSQL("DROP TABLE IF EXISTS " + ContentVersionEntity.TABLE.getName());
        }
    }
}
