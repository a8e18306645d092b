/*
 * Upgrade step with a table-dropping hook and a row-updating hook, each a no-op unless overridden.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

interface Migration {
    default void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }

    default void updateRows(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }
}
