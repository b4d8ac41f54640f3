/*
 * Declares the SQLite schema for the network and action_constraints tables. Their column names sit
 * in two nested BaseColumns classes, which the repositories use for every query. SQLiteOpenHelper
 * calls onCreate when the database file is new, and onUpgrade when the stored version is lower
 * than DB_VERSION. onUpgrade drops both tables and rebuilds them from scratch, so every stored
 * network and action constraint is discarded.
 */
package com.telrevio.wifipa.data.repositories;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public final class DbHelper extends SQLiteOpenHelper {

    protected static final String DB_NAME = "wifi_pa.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that deletes all their
     * rows.
     */
    protected static final int DB_VERSION = 16;

    protected static final String DROP_NETWORK =
            "DROP TABLE IF EXISTS `" + NetworkTable.TABLE_NAME + "`;";
    /**
     * A network's alias may be NULL, while its SSID and MAC address are required. is_configured
     * has no constraint.
     */
    protected static final String CREATE_NETWORK =
            "CREATE TABLE `" + NetworkTable.TABLE_NAME + "` ("
                    + "`" + NetworkTable._ID + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "`" + NetworkTable.ALIAS + "` VARCHAR(32) NULL,"
                    + "`" + NetworkTable.SSID + "` VARCHAR(255) NOT NULL,"
                    + "`" + NetworkTable.MAC_ADDRESS + "` VARCHAR(255) NOT NULL,"
                    + "`" + NetworkTable.LOC_LAT + "` REAL NULL,"
                    + "`" + NetworkTable.LOC_LON + "` REAL NULL,"
                    + "`" + NetworkTable.IS_CONFIGURED + "` INTEGER"
                    + ");";
    /**
     * Rejects a second network with the same SSID and MAC address pair.
     */
    protected static final String NETWORK_CREATE_IDX_UNQ_SSID_MAC =
            "CREATE UNIQUE INDEX `UNQ_ssid_mac_address` ON `" + NetworkTable.TABLE_NAME + "`(" + NetworkTable.SSID + "," + NetworkTable.MAC_ADDRESS + ");";
    /**
     * Makes aliases unique. SQLite treats NULLs as distinct in a unique index, so several networks
     * can have no alias.
     */
    protected static final String NETWORK_CREATE_IDX_UNQ_ALIAS =
            "CREATE UNIQUE INDEX `UNQ_alias` ON `" + NetworkTable.TABLE_NAME + "`(" + NetworkTable.ALIAS + ");";

    protected static final String DROP_ACTION_CONSTRAINTS =
            "DROP TABLE IF EXISTS `" + ActionConstraintsTable.TABLE_NAME + "`;";
    /**
     * Both time columns accept NULL, but the repository writes 0 rather than NULL when there is no
     * absolute time. ACTION_TYPE must be present, because it selects the action class when a row
     * is read.
     */
    protected static final String CREATE_ACTION_CONSTRAINTS =
            "CREATE TABLE `" + ActionConstraintsTable.TABLE_NAME + "` ("
                    + "`" + ActionConstraintsTable._ID + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "`" + ActionConstraintsTable.ALIAS + "` VARCHAR(32) NOT NULL,"
                    + "`" + ActionConstraintsTable.JOB_ID + "` INTEGER NOT NULL,"
                    + "`" + ActionConstraintsTable.NET_ID + "` INTEGER NOT NULL,"
                    + "`" + ActionConstraintsTable.WHEN_CONNECTED + "` INTEGER NOT NULL,"
                    + "`" + ActionConstraintsTable.IS_CHARGING + "` INTEGER NOT NULL,"
                    + "`" + ActionConstraintsTable.IS_IDLE + "` INTEGER NOT NULL,"
                    + "`" + ActionConstraintsTable.IS_EXACT + "` INTEGER NOT NULL,"
                    + "`" + ActionConstraintsTable.ABSOLUTE_TIME + "` INTEGER NULL,"
                    + "`" + ActionConstraintsTable.RELATIVE_TIME_MILLIS + "` INTEGER NULL,"
                    + "`" + ActionConstraintsTable.IS_RECURRING + "` INTEGER NOT NULL,"
                    + "`" + ActionConstraintsTable.ACTION_TYPE + "` VARCHAR(10) NOT NULL,"
                    + "`" + ActionConstraintsTable.ACTION_CONTENT + "` TEXT NULL,"
                    + "`" + ActionConstraintsTable.ACTION_TITLE + "` VARCHAR(32) NULL,"
                    + "`" + ActionConstraintsTable.ACTION_RECIPIENTS + "` TEXT NULL,"
                    + "`" + ActionConstraintsTable.ACTION_RINGER_MODE + "` INTEGER,"
                    + "`" + ActionConstraintsTable.IS_ACTIVE + "` INTEGER );";
    /**
     * Run after both tables exist, because it names the network table's _ID column.
     */
    protected static final String CREATE_FK_ACTION_NETWORK =
            "ALTER TABLE `" + ActionConstraintsTable.TABLE_NAME + "` ADD CONSTRAINT fk_action_constraints_network FOREIGN KEY(`" + ActionConstraintsTable.NET_ID + "`) REFERENCES `" + NetworkTable.TABLE_NAME + "`(`" + NetworkTable._ID + "`);";

    protected DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_NETWORK);
            db.execSQL(NETWORK_CREATE_IDX_UNQ_SSID_MAC);
            db.execSQL(NETWORK_CREATE_IDX_UNQ_ALIAS);

            db.execSQL(CREATE_ACTION_CONSTRAINTS);
            db.execSQL(CREATE_FK_ACTION_NETWORK);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // The action table is dropped before the network table it references. onCreate then
            // rebuilds both in dependency order.
            db.execSQL(DROP_ACTION_CONSTRAINTS);
            db.execSQL(DROP_NETWORK);
            onCreate(db);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Column names for the network table. _ID comes from BaseColumns.
     */
    protected static abstract class NetworkTable implements BaseColumns {
        public static final String TABLE_NAME = "network";

        public static final String ALIAS = "alias";
        public static final String SSID = "ssid";
        public static final String MAC_ADDRESS = "mac_address";
        public static final String LOC_LAT = "loc_lat";
        public static final String LOC_LON = "loc_lon";
        public static final String IS_CONFIGURED = "is_configured";

    }

    /**
     * Column names for the action_constraints table, which the repository uses in every
     * projection, selection and ContentValues key.
     */
    protected static abstract class ActionConstraintsTable implements BaseColumns {
        public static final String TABLE_NAME = "action_constraints";

        public static final String ALIAS = "alias";
        public static final String JOB_ID = "job_id";
        public static final String NET_ID = "net_id";
        public static final String WHEN_CONNECTED = "when_connected";
        public static final String IS_CHARGING = "is_charging";
        public static final String IS_IDLE = "is_idle";
        public static final String IS_EXACT = "is_exact";
        public static final String ABSOLUTE_TIME = "absolute_time";
        public static final String RELATIVE_TIME_MILLIS = "relative_time_millis";
        public static final String IS_RECURRING = "is_recurring";
        public static final String ACTION_TYPE = "action_type";
        public static final String ACTION_CONTENT = "action_content";
        public static final String ACTION_TITLE = "action_title";
        public static final String ACTION_RECIPIENTS = "action_recipients";
        public static final String ACTION_RINGER_MODE = "action_ringer_mode";
        public static final String IS_ACTIVE = "is_active";

    }

}
