/*
 * Before version 4, sets the question flag to 1 in each row where NON_NULL_COLUMN is not NULL;
 * rows with NULL there keep their flag as stored.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.QuestionEntity;

final class FlagNonNullMigration implements Migration {
    @Override
    public void updateRows(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 4) {
            db.execSQL(String.format("UPDATE %s SET %s = 1 WHERE %s IS NOT NULL",
                    QuestionEntity.TABLE.getName(),
                    QuestionEntity.FLAG.getName(),
                    QuestionEntity.NON_NULL_COLUMN.getName()));
        }
    }
}
