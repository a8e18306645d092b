/*
 * For databases older than version 14, drops the content-version table in the drop pass and sets
 * the question reset flag to 0 in every row in the row pass; from version 13 both run, and from 14
 * neither does.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.ContentVersionEntity;
import com.allenex.eventicious.db.entities.QuestionEntity;

public class ResetTablesBefore14Migration implements Migration {
    @Override
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 14) {
            db.execSQL("DROP TABLE IF EXISTS " + ContentVersionEntity.TABLE.getName());
        }
    }

    @Override
    public void updateRows(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 14) {
            db.execSQL("UPDATE " + QuestionEntity.TABLE.getName() + " SET "
                    + QuestionEntity.RESET_FLAG.getName() + " = 0");
        }
    }
}
