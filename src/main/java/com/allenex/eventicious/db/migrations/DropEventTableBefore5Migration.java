/*
 * Drops the content-version table on upgrades from below version 5; IF EXISTS lets it pass when an
 * earlier step already removed it.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.ContentVersionEntity;

final class DropEventTableBefore5Migration implements Migration {
    @Override
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 5) {
            db.execSQL("DROP TABLE IF EXISTS " + ContentVersionEntity.TABLE.getName());
        }
    }
}
