/*
 * Before version 6, sets the attendee flag column to 0 in every row; it runs in the drop pass even
 * though it only updates rows.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.AttendeeEntity;

final class ZeroColumnBefore6Migration implements Migration {
    @Override
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 6) {
            db.execSQL("UPDATE " + AttendeeEntity.TABLE.getName() + " SET "
                    + AttendeeEntity.FLAG.getName() + " = 0");
        }
    }
}
