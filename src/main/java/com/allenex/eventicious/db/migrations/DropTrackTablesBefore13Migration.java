/*
 * Before version 13, drops the content-version table and the Track, Session_Track and
 * Location_Track tables; the last three are named by fixed strings, not entity metadata.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.ContentVersionEntity;

final class DropTrackTablesBefore13Migration implements Migration {
    @Override
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 13) {
            db.execSQL("DROP TABLE IF EXISTS " + ContentVersionEntity.TABLE.getName());
            db.execSQL("DROP TABLE IF EXISTS " + "Track");
            db.execSQL("DROP TABLE IF EXISTS " + "Session_Track");
            db.execSQL("DROP TABLE IF EXISTS " + "Location_Track");
        }
    }
}
