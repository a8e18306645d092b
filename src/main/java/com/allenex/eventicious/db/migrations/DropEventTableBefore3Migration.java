/*
 * For databases older than version 3, drops the content-version table, using IF EXISTS so an
 * absent table raises no error.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.ContentVersionEntity;

final class DropEventTableBefore3Migration implements Migration {
    @Override
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS " + ContentVersionEntity.TABLE.getName());
        }
    }
}
