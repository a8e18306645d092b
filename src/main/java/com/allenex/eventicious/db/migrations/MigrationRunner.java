/*
 * Runs every database upgrade step from a fixed list. Each pass calls one hook on every step in
 * list order, and each step compares oldVersion with its own threshold, so only steps whose
 * threshold is above the old version do anything; for oldVersion 12, only DropTrackTablesBefore13,
 * EventInfoEnumMigration, ClearColumnMigration and ResetTablesBefore14 act.
 */
package com.allenex.eventicious.db.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class MigrationRunner {

    /**
     * List order is the run order in both passes.
     */
    private final List<Migration> migrations = new ArrayList<>();

    public MigrationRunner(final Context context) {
        migrations.add(new DropEventTableBefore2Migration());
        migrations.add(new DropEventTableBefore3Migration());
        migrations.add(new DropTrackTablesBefore4Migration());

        migrations.add(new FlagNonNullMigration());

        migrations.add(new DropEventTableBefore5Migration());
        migrations.add(new ZeroColumnBefore6Migration());
        migrations.add(new DropEventTableBefore6Migration());
        migrations.add(new DropTablesBefore9Migration());
        migrations.add(new DropTablesBefore10Migration());
        migrations.add(new DropEventTableBefore11Migration());
        migrations.add(new DropEventTableBefore12Migration());
        migrations.add(new DropTrackTablesBefore13Migration());

        migrations.add(new EventInfoEnumMigration());
        migrations.add(new ClearColumnMigration());

        migrations.add(new ResetTablesBefore14Migration());
    }

    /**
     * ZeroColumnBefore6Migration does its row update in this pass, not in updateRows.
     */
    public void dropOutdatedTables(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        for (final Migration migration : migrations) {
            migration.dropOutdatedTables(db, oldVersion, newVersion);
        }
    }

    /**
     * Steps that only drop tables fall through to the interface's empty default here.
     */
    public void updateRows(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        for (final Migration migration : migrations) {
            migration.updateRows(db, oldVersion, newVersion);
        }
    }
}
