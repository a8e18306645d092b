/*
 * Before version 4, drops the chat user, speaker, location and rating tables, taking each name
 * from its generated type so the SQL follows any table rename; IF EXISTS skips tables that are
 * already absent.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.LocationTables;
import com.allenex.eventicious.db.entities.RatingTables;
import com.allenex.eventicious.db.entities.ChatUserEntity;
import com.allenex.eventicious.db.entities.SpeakerTables;

final class DropTrackTablesBefore4Migration implements Migration {
    @Override
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 4) {
            db.execSQL("DROP TABLE IF EXISTS " + ChatUserEntity.TABLE.getName());
            db.execSQL("DROP TABLE IF EXISTS " + SpeakerTables.TABLE.getName());
            db.execSQL("DROP TABLE IF EXISTS " + LocationTables.TABLE.getName());
            db.execSQL("DROP TABLE IF EXISTS " + RatingTables.TABLE.getName());
        }
    }
}
