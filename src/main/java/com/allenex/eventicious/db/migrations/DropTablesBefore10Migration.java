/*
 * Before version 10, drops the content-version, global map, global map pin and event record tables
 * plus MapInfo; IF EXISTS lets each statement pass when its table is already gone.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.ContentVersionEntity;
import com.allenex.eventicious.db.entities.EventRecord;
import com.allenex.eventicious.db.entities.MutableGlobalMapEntity;
import com.allenex.eventicious.db.entities.MutableGlobalMapPinEntity;

final class DropTablesBefore10Migration implements Migration {
    @Override
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 10) {
            db.execSQL("DROP TABLE IF EXISTS " + ContentVersionEntity.TABLE.getName());
            db.execSQL("DROP TABLE IF EXISTS " + MutableGlobalMapEntity.TABLE.getName());
            db.execSQL("DROP TABLE IF EXISTS " + MutableGlobalMapPinEntity.TABLE.getName());
            db.execSQL("DROP TABLE IF EXISTS " + EventRecord.TABLE.getName());

            // MapInfo is a fixed name, not read from entity metadata, so no entity rename changes
            // it.
            db.execSQL("DROP TABLE IF EXISTS MapInfo");
        }
    }
}
