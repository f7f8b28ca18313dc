/*
 * Opens and maintains the SQLite file NearMeSTAT.db for statistics records, which holds eight
 * tables. Six are created with inline names: actions, act_location, app_start, share,
 * special_click and download. The other two are the app-log and page-visit event tables, whose
 * table and column names are public constants so other code can query them. getSQLiteDatabase
 * keeps one static helper and one static writable database, and reopens the database when it is
 * found closed. SQLiteOpenHelper calls onCreate on first open and onUpgrade when DATABASE_VERSION
 * exceeds the stored version. The upgrade drops every table and recreates the schema, so all
 * recorded rows are discarded.
 */
package com.oppo.statistics.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creating database.</br> The main table includes "actions" - user's action ,
 * "act_location" - location of sale activity, "app_start" - the record of start
 * app, "share" - the record of share by user.
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * database name(SQLite)
     */
    private static final String DATABASE_NAME = "NearMeSTAT.db";

    /**
     * database version(SQLite)
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * table to store app log events
     */
    public static final String TABLE_APP_LOG = "table_app_log";

    /**
     * table to store app visit/duration events
     */
    public static final String TABLE_PAGE_VISIT = "table_page_visit";

    /**
     * Cached database shared by every caller; it is replaced whenever it is null or closed.
     */
    private static SQLiteDatabase mSQLiteDatabase;

    /**
     * Created once with the first Context passed to getSQLiteDatabase; the Context of later calls
     * is ignored.
     */
    private static DatabaseHelper mDatabaseHelper;

    /**
     * Column names shared by both event tables: type and strategy are Text, eventTime is INTEGER.
     */
    public static final String TYPE = "type";

    public static final String STRATEGY = "strategy";

    /**
     * Body column of TABLE_APP_LOG; PAGE_VISIT_BODY is the matching column in TABLE_PAGE_VISIT.
     */
    public static final String LOG_BODY = "app_log_body";

    public static final String PAGE_VISIT_BODY = "page_visit_body";

    public static final String EVENT_TIME = "eventTime";

    /**
     * The sole reference of SQLiteDatabase,
     * "getSQLiteDatabase(Context)"method
     * 
     * @param context
     * @return instance
     */
    public static final synchronized SQLiteDatabase getSQLiteDatabase(Context context) {
        // A null or closed database triggers reopening. getWritableDatabase runs onCreate or
        // onUpgrade first when the file is new or older. Synchronized, so that record threads
        // started together open one helper and create the tables once.
        if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            if (mDatabaseHelper == null) {
                mDatabaseHelper = new DatabaseHelper(context);
            }
            mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mSQLiteDatabase;
    }

    /**
     * Creating a Database Helper
     * 
     * @param context
     */
    public DatabaseHelper(Context context) {
        // A null CursorFactory selects the default cursors. Nothing is opened until
        // getWritableDatabase is called.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper runs this inside a transaction, so a failing CREATE leaves none of the
        // tables created.
        excuteSQL(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading, for example from stored version 2 to 3, wipes every table, including backup
        // ones, and rebuilds the current schema, so existing data is lost.
        deleteTables(db);
    }

    /**
     * create tables.
     * 
     * @param db
     *            database
     */
    private void excuteSQL(SQLiteDatabase db) {

        /**
         * sql to Create user's action Table.
         */
        String sql = "CREATE TABLE actions (_id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",action_id INTEGER "
                + ",action_amount INTEGER "
                + ",action_date Text "
                + ",record_time INTEGER"
                + ");";

        db.execSQL(sql);

        /**
         * sql to Create location about sale activity Table.
         */
        String act_location = "CREATE TABLE act_location (_id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",act_location_id INTEGER "
                + ",act_location_position INTEGER "
                + ",act_location_amount INTEGER "
                + ",act_location_other Text "
                + ",act_location_date Text"
                + ",record_time INTEGER"
                + ");";

        db.execSQL(act_location);

        /**
         * sql to Create app start up table.
         */
        String sql_app_start = "CREATE TABLE app_start (_id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",ssoid Text"
                + ",time Text "
                + ", record_time INTEGER"
                + ");";

        // app_start stores time as Text, while share stores time as INTEGER; insert code must
        // match each table's type.
        db.execSQL(sql_app_start);

        /**
         * sql to Create share table.</br>
         * CREATE TABLE share (_id INTEGER PRIMARY KEY AUTOINCREMENT ,cid Text
         * ,source Text,shareto Text,time INTEGER,record_time INTEGER);
         */
        String sql_share = "CREATE TABLE share (_id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",cid Text "
                + ",source Text"
                + ",shareto Text"
                + ",time INTEGER"
                + ",record_time INTEGER"
                + ");";

        db.execSQL(sql_share);

        /**
         * sql to Create special_click table.</br>
         * CREATE TABLE special_click (_id INTEGER PRIMARY KEY AUTOINCREMENT
         * ,cid Text,desc Text,type Text,time Text,record_time INTEGER);
         */
        String sql_special_click = "CREATE TABLE special_click (_id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",cid Text"
                + ",desc Text"
                + ",type Text"
                + ",time Text"
                + ",record_time INTEGER"
                + ");";

        db.execSQL(sql_special_click);

        /**
         * sql to Create download table.
         * CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT
         * ,productId Text,productDesc Text,sourceCode
         * Text,sourceVersion Text,categoryId Text,chargeType INTEGER,clickIndex
         * INTEGER,visitTime Text,record_time INTEGER);
         */
        String sql_download = "CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",productId Text"
                + ",productDesc Text"
                + ",sourceCode Text"
                + ",sourceVersion Text"
                + ",categoryId Text"
                + ",chargeType INTEGER"
                + ",clickIndex INTEGER"
                + ",visitTime Text"
                + ",record_time INTEGER"
                + ");";
        // download has no backup table among those that deleteTables drops.
        db.execSQL(sql_download);

        /**
         * sql to Create table for app log events.
         */

        String sql_app_log = "CREATE TABLE " + TABLE_APP_LOG
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + TYPE + " Text"
                + "," + STRATEGY + " Text"
                + "," + EVENT_TIME + " INTEGER"
                + "," + LOG_BODY + " Text"
                + ");";

        // The column names come from the public constants, so code that inserts using the same
        // constants matches this schema.
        db.execSQL(sql_app_log);
        /**
         * sql to Create table for app visit/duration events
         */

        String sql_page_visit = "CREATE TABLE " + TABLE_PAGE_VISIT
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" + "," + TYPE
                + " Text" + "," + STRATEGY + " Text" + "," + EVENT_TIME
                + " INTEGER" + "," + PAGE_VISIT_BODY + " Text" + ");";

        // The page-visit table has the same layout as the app-log table except for its body
        // column.
        db.execSQL(sql_page_visit);
    }

    /**
     * executing a SQL for del tables
     * 
     * @param db
     */
    private void deleteTables(SQLiteDatabase db) {

        // IF EXISTS lets the drop succeed even when the old file never had this table.
        String sql_actions = "DROP TABLE IF EXISTS actions";
        db.execSQL(sql_actions);

        String sql_act_pv = "DROP TABLE IF EXISTS act_location";
        db.execSQL(sql_act_pv);

        String sql_app_start = "DROP TABLE IF EXISTS app_start";
        db.execSQL(sql_app_start);

        String sql_share = "DROP TABLE IF EXISTS share";
        db.execSQL(sql_share);

        String sql_click = "DROP TABLE IF EXISTS special_click";
        db.execSQL(sql_click);

        String sql_download = "DROP TABLE IF EXISTS download";
        db.execSQL(sql_download);

        // Also drops backup_ tables for the older kinds of records if the old file contains them.
        String sql_actions_backup = "DROP TABLE IF EXISTS backup_actions";
        db.execSQL(sql_actions_backup);

        String sql_act_location_backup = "DROP TABLE IF EXISTS backup_act_location";
        db.execSQL(sql_act_location_backup);

        String sql_app_start_backup = "DROP TABLE IF EXISTS backup_app_start";
        db.execSQL(sql_app_start_backup);

        String sql_share_backup = "DROP TABLE IF EXISTS backup_share";
        db.execSQL(sql_share_backup);

        String sql_click_backup = "DROP TABLE IF EXISTS backup_special_click";
        db.execSQL(sql_click_backup);
        
        String sql_app_log = "DROP TABLE IF EXISTS "+TABLE_APP_LOG;
        db.execSQL(sql_app_log);
        
        String sql_page_visit = "DROP TABLE IF EXISTS "+TABLE_PAGE_VISIT;
        db.execSQL(sql_page_visit);
        // Recreates the full current schema right after the drops, within the same upgrade
        // transaction.
        onCreate(db);
    }

}
