/*
 * Before version 13, rewrites three EventInfo columns from older text values into the names of
 * current enum constants, one UPDATE per column over every row.
 */
package com.allenex.eventicious.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.EventInfoEntity;

final class EventInfoEnumMigration implements Migration {
    @Override
    public void updateRows(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 13) {
            // A menuColor of "#FFFFFF" gives LIGHT; any other value, NULL included, fails the
            // comparison and gives DARK.
            db.execSQL("UPDATE " + EventInfoEntity.TABLE.getName() + " SET "
                    + EventInfoEntity.MENU_COLOR.getName() + " = CASE WHEN " + "menuColor"
                    + " = \"#FFFFFF\" THEN \"" + EventInfo.Theme.LIGHT.name() + "\" ELSE \""
                    + EventInfo.Theme.DARK.name() + "\" END");

            // A registrationStatus of IN_PROGRESS keeps that name; anything else, including NULL,
            // becomes UNAVAILABLE.
            db.execSQL("UPDATE " + EventInfoEntity.TABLE.getName() + " SET "
                    + EventInfoEntity.REGISTRATION_STATE.getName() + " = CASE "
                    + "registrationStatus" + " WHEN \"IN_PROGRESS\" THEN \""
                    + EventInfo.RegistrationState.IN_PROGRESS.name() + "\" ELSE \""
                    + EventInfo.RegistrationState.UNAVAILABLE.name() + "\" END");

            // A readyStatus of READY maps to READY, and every other value maps to NOT_READY.
            db.execSQL("UPDATE " + EventInfoEntity.TABLE.getName() + " SET "
                    + EventInfoEntity.READY_STATE.getName() + " = CASE " + "readyStatus"
                    + " WHEN \"READY\" THEN \"" + EventInfo.ReadyState.READY.name() + "\" ELSE \""
                    + EventInfo.ReadyState.NOT_READY.name() + "\" END");
        }
    }
}
