/*
 * Before version 9, drops the content locale and content version tables, each with IF EXISTS so a
 * missing table is not an error.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.db.entities.ContentVersionEntity;

final class DropTablesBefore9Migration implements Migration {
    @Override
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 9) {
            db.execSQL("DROP TABLE IF EXISTS " + ContentLocaleEntity.TABLE.getName());
            db.execSQL("DROP TABLE IF EXISTS " + ContentVersionEntity.TABLE.getName());
        }
    }
}
