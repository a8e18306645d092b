/*
 * Before version 13, sets the session table's COLUMN_TO_CLEAR to NULL in every row, with table and
 * column names read from the generated entity.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.SessionEntity;

final class ClearColumnMigration implements Migration {
    @Override
    public void updateRows(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 13) {
            db.execSQL("UPDATE " + SessionEntity.TABLE.getName() + " SET "
                    + SessionEntity.COLUMN_TO_CLEAR.getName() + " = NULL");
        }
    }
}
