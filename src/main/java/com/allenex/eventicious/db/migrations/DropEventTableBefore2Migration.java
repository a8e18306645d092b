/*
 * Drops the content-version table when upgrading from a database older than version 2; IF EXISTS
 * means a missing table is not an error.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.ContentVersionEntity;

final class DropEventTableBefore2Migration implements Migration {
    @Override
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS " + ContentVersionEntity.TABLE.getName());
        }
    }
}
