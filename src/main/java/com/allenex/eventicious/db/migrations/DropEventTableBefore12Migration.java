/*
 * On upgrades from below version 12, drops the content-version table; IF EXISTS keeps it harmless
 * if an earlier step already dropped it.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.ContentVersionEntity;

final class DropEventTableBefore12Migration implements Migration {
    @Override
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 12) {
            db.execSQL("DROP TABLE IF EXISTS " + ContentVersionEntity.TABLE.getName());
        }
    }
}
