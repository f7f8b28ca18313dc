/*
 * Stores and trims local statistics records in several SQLite tables reached through
 * DatabaseHelper: actions, act_location, app_start, share, special_click, download, table_app_log
 * and table_page_visit. Each table follows the same cycle. An add method inserts a row stamped
 * with a time, or for actions and act_location raises a counter on a matching row. A readAvail
 * method returns a cursor over the last seven days of rows in _id order, a clearInvalid method
 * deletes rows outside that window, and a clear method deletes rows up to a given _id. Writes to a
 * table are serialized on that table's public lock object, while reads take no lock. Every failure
 * is logged and swallowed, so reads can return null and writes return normally even when nothing
 * was stored.
 */
package com.oppo.statistics.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oppo.statistics.helper.DatabaseHelper;
import com.oppo.statistics.model.AppLogBean;
import com.oppo.statistics.model.PageVisitBean;

public class DBUtil
{
    /**
     * Seven days in milliseconds. 7 × 24 × 60 × 60 is evaluated as an int (604,800), and the final
     * 1000L makes the product a long: 604,800,000. The act_location read and clear methods
     * subtract it from the current time to get the oldest record_time they keep.
     */
    private static final long DEADLINE_OF_ACT_LOCATION = 7 * 24 * 60 * 60 * 1000L;

    /**
     * The same seven-day span, used as the record_time window for the actions table.
     */
    private static final long DEADLINE_OF_ACTION = 7 * 24 * 60 * 60 * 1000L;
    
    /**
     * The seven-day span for table_app_log. Unlike the other tables, it is compared against the
     * bean-supplied eventTime column, not record_time.
     */
    private static final long DEADLINE_OF_APP_LOG = 7 * 24 * 60 * 60 * 1000L;
    
    /**
     * The seven-day span for table_page_visit, also compared against eventTime.
     */
    private static final long DEADLINE_OF_PAGE_VISTE = 7 * 24 * 60 * 60 * 1000L;

    /**
     * The seven-day record_time window for the download table.
     */
    private static final long DEADLINE_OF_DOWNLOAD = 7 * 24 * 60 * 60 * 1000L;

    /**
     * The seven-day record_time window for the special_click table.
     */
    private static final long DEADLINE_OF_SPECIAL_CLICK = 7 * 24 * 60 * 60 * 1000L;

    /**
     * The seven-day record_time window for the app_start table.
     */
    private static final long DEADLINE_OF_APP_START_TIME = 7 * 24 * 60 * 60 * 1000L;

    /**
     * The seven-day record_time window for the share table.
     */
    private static final long DEADLINE_OF_SHARED = 7 * 24 * 60 * 60 * 1000L;
    
    /**
     * Zero-length arrays serve only as monitor objects, one per table. This one guards the insert
     * and deletes on table_app_log. Because the field is public, code outside this class can
     * synchronize on the same object so that its own work on that table does not interleave with
     * these writes.
     */
    public static final byte[] LOCK_APPLOG = new byte[0];
    
    /**
     * Monitor for the insert and deletes on table_page_visit.
     */
    public static final byte[] LOCK_PAGEVISIT = new byte[0];
    
    /**
     * Monitor for the insert and deletes on app_start.
     */
    public static final byte[] LOCK_APP_START = new byte[0];

    /**
     * Monitor for the query, update, insert and deletes on the actions table.
     */
    public static final byte[] LOCK_USER_ACTION = new byte[0];

    /**
     * Monitor for writes on the special_click table.
     */
    public static final byte[] LOCK_SPECIALCLICK = new byte[0];
    
    /**
     * Monitor for the query, update, insert and deletes on act_location.
     */
    public static final byte[] LOCK_ACTIONLOC_CLICK = new byte[0];
    
    /**
     * Monitor for the insert and deletes on the share table.
     */
    public static final byte[] LOCK_SHARED = new byte[0];

    /**
     * Monitor for the insert and deletes on the download table.
     */
    public static final byte[] LOCK_DOWNLOAD = new byte[0];

    /**
     * Every write method calls this in its finally block, and it has an empty body. The handle
     * returned by DatabaseHelper is therefore never closed by this class. Cursors handed out by
     * the readAvail methods are never cut off by a later write.
     */
    public static void closeDatabase(SQLiteDatabase db)
    {
        // 数据库保持打开，不在此处关闭
    }

    /**
     * Only a cursor that is non-null and still open is closed. It is safe to pass the null left by
     * a failed query, or a cursor the caller has already closed.
     */
    public static void closeCursor(Cursor c)
    {
        if (c != null && c.isClosed() == false) {
            c.close();
        }
    }

    /**
     * Closes the cursor first and then calls closeDatabase. Since closeDatabase does nothing, only
     * the cursor is actually released.
     */
    public static void closeSource(SQLiteDatabase db, Cursor c)
    {
        closeCursor(c);
        closeDatabase(db);
    }

    // 添加一条ACTION操作信息的记录，已存在则计数加一
    public static void addActions(Context context, int id, String date)
            throws Exception
    {
        // Counts one occurrence of an action id on a date string. It looks up a row with the same
        // action_id and action_date and either increments its action_amount or inserts a new row
        // with amount 1. For example, with id 3 and date d, the first call inserts amount 1, the
        // second finds that row and writes 2, and the third writes 3.
        SQLiteDatabase db = null;
        Cursor c = null;
        // One ContentValues serves both the insert and the update. On update every column is
        // rewritten, including record_time, so an incremented row gets the current time and stays
        // inside the seven-day read window.
        ContentValues values = new ContentValues();
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            values.put("action_id", id);
            values.put("action_date", date);
            values.put("action_amount", 1);
            values.put("record_time",
                    System.currentTimeMillis());
            // Both key values are bound as strings. String.valueOf turns a null date into the
            // four-character text null, which is what gets compared.
            String sql = "action_id = ? and action_date = ?";
            String[] selectionArgs = { String.valueOf(id),
                    String.valueOf(date) };
            // The lookup and the write below run under one hold of LOCK_USER_ACTION, the monitor
            // the writes on this table use, so two counts of the same key cannot read the same
            // amount.
            synchronized (LOCK_USER_ACTION) {
                c = db.query("actions", null, sql, selectionArgs,
                        null, null, null);
                // An empty cursor makes moveToFirst return false and leads to the insert. When rows
                // match, only the first row's amount is read, but the update applies to every row
                // matching the selection.
                if (c != null && c.moveToFirst()) {
                    int amount = c.getInt(c
                            .getColumnIndex("action_amount"));
                    // Replaces the 1 put earlier, so the stored amount becomes the previous count
                    // plus one.
                    values.put("action_amount", amount + 1);
                    db.update("actions", values, sql, selectionArgs);
                }
                else {
                    db.insert("actions", null, values);
                }
            }
        }
        catch (Exception e) {
            // Every exception, including one from getSQLiteDatabase or a missing column, is logged
            // here and not rethrown. Despite the throws clause, callers see a normal return even
            // when nothing was written.
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            // Runs on every path, so the cursor from the lookup is always closed. The database
            // handle stays open.
            closeSource(db, c);
        }
    }
    
    // 测试方法，记录时间由调用方传入
    public static void addActionsTest(Context context, int id, String date, long currentTimeMillis)
            throws Exception
    {
        // Behaves like addActions, except that record_time comes from the caller. A row can be
        // placed older than seven days or in the future to exercise the read and clear windows.
        // For example, passing now minus 8 days stores a row that readAvailActionLog skips and
        // clearInvalidActionLog deletes.
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = new ContentValues();
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            values.put("action_id", id);
            values.put("action_date", date);
            values.put("action_amount", 1);
            
            // This value is also written on update. Incrementing an existing row therefore moves
            // its record_time to the supplied value, not to the current time.
            values.put("record_time",
                    currentTimeMillis);
            String sql = "action_id = ? and action_date = ?";
            String[] selectionArgs = { String.valueOf(id),
                    String.valueOf(date) };
            synchronized (LOCK_USER_ACTION) {
                c = db.query("actions", null, sql, selectionArgs,
                        null, null, null);
                if (c != null && c.moveToFirst()) {
                    int amount = c.getInt(c
                            .getColumnIndex("action_amount"));
                    values.put("action_amount", amount + 1);
                    db.update("actions", values, sql, selectionArgs);
                }
                else {
                    db.insert("actions", null, values);
                }
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeSource(db, c);
        }
    }

    // 获取ACTION中7天内的有效记录
    public static Cursor readAvailActionLog(Context context)
            throws Exception
    {
        // Returns a cursor over actions rows whose record_time lies in [now − 7 days, now], both
        // ends inclusive, lowest _id first. The cursor is not closed here; the caller must close
        // it, for example with closeCursor. On any failure the error is logged and null is
        // returned, so callers must check for null.
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getSQLiteDatabase(context);
            String selection = "record_time"
                    + " >= ? AND " + "record_time"
                    + " <= ?"; // 最久的记录为7天前的数据
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            // Example: with endTime 1,000,000,000 the window runs from 395,200,000 to
            // 1,000,000,000.
            long startTime = endTime - DEADLINE_OF_ACTION; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            // Ascending _id is insertion order. The last row's _id can be passed to
            // clearActionLog(context, lastId) to delete every row up to and including it.
            String orderBy = "_id asc";
            // The query takes no lock, so it can run while another thread holds LOCK_USER_ACTION
            // for a write.
            c = db.query("actions", null, selection,
                    selectionArgs, null, null, orderBy);
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return c;
    }

    // 删除ACTION所有过期的记录
    public static void clearInvalidActionLog(Context context)
            throws Exception
    {
        // Deletes the complement of readAvailActionLog's window: rows older than seven days and
        // rows stamped later than the current time, such as those written before the clock was set
        // back.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            // Strict comparisons keep a row stamped exactly at startTime or endTime. This matches
            // the inclusive >= and <= in the read query.
            String sql = "record_time" + " < ? OR "
                    + "record_time" + " > ?"; // 删除7天前的记录和晚于当前时间的记录
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            long startTime = endTime - DEADLINE_OF_ACTION; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            synchronized (LOCK_USER_ACTION) {
                db.delete("actions", sql, selectionArgs);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    // 删除ACTION数据库中所有数据
    public static void clearActionLog(Context context)
            throws Exception
    {
        // Any non-positive lastId takes the unfiltered branch of the overload, so -1 removes every
        // row.
        clearActionLog(context, -1);
    }

    // 删除ACTION数据库中一批数据，*** 只把_id不大于传入值的那些记录清除，传入值不大于0时全部清除 ***
    public static void clearActionLog(Context context, int lastId)
            throws Exception
    {
        // Deletes actions rows in bulk. For lastId > 0 the clause is _id < lastId + 1, that is _id ≤
        // lastId; for example, lastId 50 binds 51 and removes ids 1 to 50, leaving 51 and above. For
        // lastId ≤ 0 both clause and arguments stay null, and a delete with a null where clause
        // removes all rows.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String whereClause = null;
            String[] selectionArgs = null;
            if (lastId > 0) {
                whereClause = "_id" + " < ?";
                selectionArgs = new String[] { String.valueOf(lastId + 1) };
            }
            synchronized (LOCK_USER_ACTION) {
                // Runs under LOCK_USER_ACTION, so it does not interleave with addActions' update
                // or insert.
                db.delete("actions", whereClause,
                        selectionArgs);
            }
        }
        catch (Exception e) {
            // As in the other methods, a failure is only logged, and the rows remain.
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    // 添加一条ACTION_LOCATION操作信息的记录，已存在则计数加一
    public static void addActLocations(Context context, int id, int position,
            String other, String date)
            throws Exception
    {
        // Uses the same count-or-insert scheme as addActions, but keyed on four columns: id,
        // position, other and date. Any difference in one of them starts a separate row with
        // amount 1.
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            ContentValues values = new ContentValues();
            values.put("act_location_id", id);

            values.put("act_location_date", date);
            values.put("act_location_position", position);
            values.put("act_location_amount", 1);
            // other is stored as given. The lookup, however, compares the column with
            // String.valueOf(other).
            values.put("act_location_other", other);
            // Like addActions, the update rewrites this with the current time, so a row that keeps
            // being hit never leaves the read window.
            values.put("record_time",
                    System.currentTimeMillis());
            String sql = "act_location_id = ? and "
                    + "act_location_position = ? and "
                    + "act_location_other = ? and "
                    + "act_location_date = ?";
            String[] selectionArgs = { String.valueOf(id),
                    String.valueOf(position), String.valueOf(other),
                    String.valueOf(date) };
            synchronized (LOCK_ACTIONLOC_CLICK) {
                // The lookup and the write below run under one hold of LOCK_ACTIONLOC_CLICK, like
                // this table's writes, so two counts of the same key neither lose one nor both
                // insert.
                c = db.query("act_location", null, sql,
                        selectionArgs, null, null, null);
                // With no match the insert path runs. Otherwise the first match's
                // act_location_amount plus one is written to every matching row.
                if (c != null && c.moveToFirst()) {
                    int amount = c.getInt(c
                            .getColumnIndex("act_location_amount"));
                    values.put("act_location_amount",
                            amount + 1);
                    db.update("act_location", values, sql,
                            selectionArgs);
                }
                else {
                    db.insert("act_location", null, values);
                }
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            // Closes the lookup cursor on every path. The database handle stays open.
            closeSource(db, c);
        }
    }

    // 获取ACT_LOCATION中的有效的数据
    public static Cursor readAvailActLocationsLog(Context context)
            throws Exception
    {
        // Returns act_location rows with record_time in [now − 7 days, now], lowest _id first. The
        // caller must close the cursor; null means the query failed and the error was logged.
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getSQLiteDatabase(context);
            String selection = "record_time"
                    + " >= ? AND "
                    + "record_time" + " <= ?"; // 最久的记录为7天前的数据
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            long startTime = endTime - DEADLINE_OF_ACT_LOCATION; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            String orderBy = "_id asc";
            // Takes no lock, unlike addActLocations' lookup.
            c = db.query("act_location", null, selection,
                    selectionArgs, null, null, orderBy);
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return c;
    }

    // 清除ACT_LOCATION中失效的数据
    public static void clearInvalidActLocationsLog(Context context)
            throws Exception
    {
        // Deletes act_location rows outside the read window: record_time older than seven days or
        // later than the current time.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String sql = "record_time"
                    + " < ? OR "
                    + "record_time" + " > ?"; // 删除7天前的记录和晚于当前时间的记录
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            long startTime = endTime - DEADLINE_OF_ACT_LOCATION; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            synchronized (LOCK_ACTIONLOC_CLICK) {
                db.delete("act_location", sql,
                        selectionArgs);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    // 清除ACT_LOCATION中所有数据
    public static void clearActLocationsLog(Context context)
            throws Exception
    {
        // -1 selects the unfiltered delete in the overload below.
        clearActLocationsLog(context, -1);
    }

    // 清除ACT_LOCATION中_id不大于传入值的数据，传入值不大于0时全部清除
    public static void clearActLocationsLog(Context context, int lastId)
            throws Exception
    {
        // For lastId > 0, rows with _id ≤ lastId are removed. For example, lastId 12 binds 13,
        // removing ids 1 to 12. Otherwise the null where clause removes every act_location row.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String whereClause = null;
            String[] selectionArgs = null;
            if (lastId > 0) {
                whereClause = "_id" + " < ?";
                selectionArgs = new String[] { String.valueOf(lastId + 1) };
            }
            synchronized (LOCK_ACTIONLOC_CLICK) {
                db.delete("act_location", whereClause,
                        selectionArgs);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * 数据库中添加一个日活数据
     */
    public static void addAppStart(Context context,String ssoid, String time)
            throws Exception
    {
        // Always inserts a new row. There is no lookup, so repeated calls with the same ssoid and
        // time produce duplicate rows.
        LogUtil.d("NearMeStatistics", "DBUitl-addAppStart enter");
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            ContentValues values = new ContentValues();
            values.put("ssoid", ssoid);
            // time is stored as the caller's string. Expiry and the read window use record_time
            // instead.
            values.put("time", time);
            values.put("record_time",
                    System.currentTimeMillis());
            synchronized (LOCK_APP_START) {
                db.insert("app_start", null, values);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * 读取日活数据库内7天内的有效数据
     */
    public static Cursor readAvailAppStartLog(Context context)
            throws Exception
    {
        // Returns app_start rows with record_time in [now − 7 days, now], lowest _id first. The
        // caller must close the cursor, and it is null if the query failed.
        LogUtil.d("NearMeStatistics", "DBUtil-readAvailAppStartLog enter.");
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getSQLiteDatabase(context);
            String selection = "record_time"
                    + " >= ? AND "
                    + "record_time" + " <= ?"; // 最久的记录为7天前的数据
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            long startTime = endTime - DEADLINE_OF_APP_START_TIME; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            String orderBy = "_id asc";
            c = db.query("app_start", null, selection,
                    selectionArgs, null, null, orderBy);
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return c;
    }

    /**
     * 清除日活数据库过期数据
     */
    public static void clearInvalidAppStartLog(Context context)
            throws Exception
    {
        // Deletes app_start rows older than seven days or stamped after the current time, the
        // complement of readAvailAppStartLog's window.
        LogUtil.d("NearMeStatistics", "DBUtil-clearInvalidAppStartLog enter");
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String sql = "record_time"
                    + " < ? OR "
                    + "record_time" + " > ?"; // 删除7天前的记录和晚于当前时间的记录
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            long startTime = endTime - DEADLINE_OF_APP_START_TIME; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            synchronized (LOCK_APP_START) {
                db.delete("app_start", sql, selectionArgs);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    /*
     * 删除日活数据库中所有数据
     */
    public static void clearAppStartLog(Context context)
            throws Exception
    {
        // -1 makes the overload delete all app_start rows.
        clearAppStartLog(context, -1);
    }

    /*
     * 删除日活数据库中一批数据，只把_id不大于传入值的那些记录清除掉，传入值不大于0时全部清除
     */
    public static void clearAppStartLog(Context context, int lastId)
            throws Exception
    {
        // For lastId > 0 the clause keeps only rows with _id > lastId; for example, lastId 7 binds 8
        // and deletes ids 1 to 7. A non-positive lastId leaves the clause null and empties the
        // table.
        LogUtil.d("NearMeStatistics", "DBUtil-clearAppStartLog enter");
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String whereClause = null;
            String[] selectionArgs = null;
            if (lastId > 0) {
                whereClause = "_id" + " < ?";
                selectionArgs = new String[] { String.valueOf(lastId + 1) };
            }
            synchronized (LOCK_APP_START) {
                db.delete("app_start", whereClause,
                        selectionArgs);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }


    /**
     * add Share Log source,cid,sharedTo,time
     */
    public static void addSharedLog(Context context, int source, int cid,
            int sharedTo, String time)
            throws Exception
    {
        // Always inserts one share row stamped with the current record_time. The sharedTo argument
        // is written to the column named shareto.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            ContentValues values = new ContentValues();
            values.put("source", source);
            values.put("cid", cid);
            values.put("shareto", sharedTo);
            values.put("time", time);
            values.put("record_time",
                    System.currentTimeMillis());
            synchronized (LOCK_SHARED) {
                db.insert("share", null, values);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * 获取分享数据库中有效的数据
     */
    public static Cursor readAvailSharedLog(Context context)
            throws Exception
    {
        // Returns share rows whose record_time lies in [now − 7 days, now], lowest _id first. The
        // caller must close the cursor, and it is null on failure.
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getSQLiteDatabase(context);
            String selection = "record_time"
                    + " >= ? AND " + "record_time"
                    + " <= ?"; // 最久的记录为7天前的数据
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            long startTime = endTime - DEADLINE_OF_SHARED; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            String orderBy = "_id asc";
            c = db.query("share", null, selection,
                    selectionArgs, null, null, orderBy);
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return c;
    }

    /**
     * 删除分享数据库中失效的数据
     */
    public static void clearInvalidSharedLog(Context context)
            throws Exception
    {
        // Deletes share rows older than seven days or later than the current time.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String sql = "record_time"
                    + " < ? OR " + "record_time"
                    + " > ?"; // 删除7天前的记录和晚于当前时间的记录
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            long startTime = endTime - DEADLINE_OF_SHARED; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            synchronized (LOCK_SHARED) {
                db.delete("share", sql, selectionArgs);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * 删除分享数据库中所有数据
     */
    public static void clearSharedLog(Context context)
            throws Exception
    {
        // -1 takes the unfiltered delete of the overload.
        clearSharedLog(context, -1);
    }

    /**
     * For lastId > 0, deletes share rows with _id ≤ lastId, binding lastId + 1 to the strict <
     * comparison. For lastId ≤ 0 the null clause deletes the whole table.
     */
    public static void clearSharedLog(Context context, int lastId)
            throws Exception
    {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String whereClause = null;
            String[] selectionArgs = null;
            if (lastId > 0) {
                whereClause = "_id" + " < ?";
                selectionArgs = new String[] { String.valueOf(lastId + 1) };
            }
            synchronized (LOCK_SHARED) {
                db.delete("share", whereClause,
                        selectionArgs);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * 数据库中添加一个SpecialClick数据
     */
    public static void addSpecialClickLog(Context context, String cid,
            String desc, String type, String time)
            throws Exception
    {
        // Inserts one special_click row from four caller strings plus the current record_time. No
        // existing row is looked up or merged.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            ContentValues values = new ContentValues();
            values.put("cid", cid);
            values.put("desc", desc);
            values.put("type", type);
            values.put("time", time);
            values.put("record_time",
                    System.currentTimeMillis());
            synchronized (LOCK_SPECIALCLICK) {
                db.insert("special_click", null, values);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * 读取SpecialClick数据库内7天内的有效数据
     */
    public static Cursor readAvailSpecialClickLog(Context context)
            throws Exception
    {
        // Returns special_click rows with record_time in [now − 7 days, now], lowest _id first.
        // The caller must close the cursor, and it is null on failure.
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getSQLiteDatabase(context);
            String selection = "record_time"
                    + " >= ? AND "
                    + "record_time" + " <= ?"; // 最久的记录为7天前的数据
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            long startTime = endTime - DEADLINE_OF_SPECIAL_CLICK; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            String orderBy = "_id asc";
            c = db.query("special_click", null, selection,
                    selectionArgs, null, null, orderBy);
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return c;
    }

    /**
     * 清除SpecialClick数据库过期数据
     */
    public static void clearInvalidSpecialClickLog(Context context)
            throws Exception
    {
        // Deletes special_click rows outside the read window, older than seven days or stamped in
        // the future.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String sql = "record_time"
                    + " < ? OR "
                    + "record_time" + " > ?"; // 删除7天前的记录和晚于当前时间的记录
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            long startTime = endTime - DEADLINE_OF_SPECIAL_CLICK; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            synchronized (LOCK_SPECIALCLICK) {
                db.delete("special_click", sql,
                        selectionArgs);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    /*
     * 删除SpecialClick数据库中所有数据
     */
    public static void clearSpecialClickLog(Context context)
            throws Exception
    {
        // -1 takes the unfiltered delete of the overload.
        clearSpecialClickLog(context, -1);
    }

    /*
     * 删除SpecialClick数据库中一批数据，只把_id不大于传入值的那些记录清除掉，传入值不大于0时全部清除
     */
    public static void clearSpecialClickLog(Context context, int lastId)
            throws Exception
    {
        // For lastId > 0, removes special_click rows with _id ≤ lastId; for example, lastId 3 binds 4
        // and deletes ids 1 to 3. Otherwise all rows are removed.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String whereClause = null;
            String[] selectionArgs = null;
            if (lastId > 0) {
                whereClause = "_id" + " < ?";
                selectionArgs = new String[] { String.valueOf(lastId + 1) };
            }
            synchronized (LOCK_SPECIALCLICK) {
                db.delete("special_click", whereClause,
                        selectionArgs);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * add download log
     * ProductId,ProductDesc,SourceCode, SourceVersion,CategoryId,ChargeType,
     * ClickIndex,VisitTime
     */
    public static void addDownloadLog(Context context, String pId,
            String pDesc, String sCode, String sVersion, String cId,
            int cType, int cIndex, String vTime)
            throws Exception
    {
        // Inserts one download row. cType and cIndex are stored as integers, and the other
        // arguments as the strings given, under productId, productDesc, sourceCode, sourceVersion,
        // categoryId and visitTime. record_time is set to the current time for expiry.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            ContentValues values = new ContentValues();
            values.put("productId", pId);
            values.put("productDesc", pDesc);
            values.put("sourceCode", sCode);
            values.put("sourceVersion", sVersion);
            values.put("categoryId", cId);
            values.put("chargeType", cType);
            values.put("clickIndex", cIndex);
            values.put("visitTime", vTime);
            values.put("record_time",
                    System.currentTimeMillis());
            synchronized (LOCK_DOWNLOAD) {
                db.insert("download", null, values);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * get available download log
     */
    public static Cursor readAvailDownloadLog(Context context)
            throws Exception
    {
        // Returns download rows with record_time in [now − 7 days, now], lowest _id first. The
        // caller must close the cursor; a failure yields null.
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getSQLiteDatabase(context);
            String selection = "record_time"
                    + " >= ? AND " + "record_time"
                    + " <= ?"; // 最久的记录为7天前的数据
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            long startTime = endTime - DEADLINE_OF_DOWNLOAD; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            String orderBy = "_id asc";
            c = db.query("download", null, selection,
                    selectionArgs, null, null, orderBy);
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return c;
    }

    /**
     * delete invalid download log
     */
    public static void clearInvalidDownloadLog(Context context)
            throws Exception
    {
        // Deletes download rows older than seven days or later than the current time.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String sql = "record_time" + " < ? OR "
                    + "record_time" + " > ?"; // 删除7天前的记录和晚于当前时间的记录
            long endTime = System.currentTimeMillis(); // 结束时间取当前时间
            long startTime = endTime - DEADLINE_OF_DOWNLOAD; // 起始时间往前推7天
            String[] selectionArgs = { String.valueOf(startTime),
                    String.valueOf(endTime) };
            synchronized (LOCK_DOWNLOAD) {
                db.delete("download", sql, selectionArgs);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * delete all download log
     */
    public static void clearDownloadLog(Context context)
            throws Exception
    {
        // -1 makes the overload remove every download row.
        clearDownloadLog(context, -1);
    }

    /**
     * delete download log whose _id is not greater than the given value,
     * or all of it when the value is not positive
     */
    public static void clearDownloadLog(Context context, int lastId)
            throws Exception
    {
        // For lastId > 0, the bound lastId + 1 with < removes _id ≤ lastId. For lastId ≤ 0 the null
        // clause clears the table.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String whereClause = null;
            String[] selectionArgs = null;
            if (lastId > 0) {
                whereClause = "_id" + " < ?";
                selectionArgs = new String[] { String.valueOf(lastId + 1) };
            }
            synchronized (LOCK_DOWNLOAD) {
                db.delete("download", whereClause,
                        selectionArgs);
            }
        }
        catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        finally {
            closeDatabase(db);
        }
    }
    
    /*
     * App Log的统一写入入口
     * 注意readAvailAppLog和clearAppLog方法都有strategy的参与
     */
    public static void addAppLog(Context context, AppLogBean bean)
    {
        // Stores only the bean's type, strategy, eventTime and body text. The row gets no
        // record_time, so age checks on this table rely entirely on the eventTime the bean
        // carries.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            ContentValues cv = new ContentValues();
            cv.put("type", bean.getType());
            cv.put("strategy", bean.getStrategy());
            cv.put("eventTime", bean.getEventTime());
            // A null body makes toString throw NullPointerException. The catch below logs it and
            // nothing is inserted.
            cv.put("app_log_body", bean.getBody().toString());
            synchronized(LOCK_APPLOG)
            {
                db.insert("table_app_log", null, cv);
            }
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        } finally {
            closeDatabase(db);
        }
    }
    
    /**
     * Returns table_app_log rows for one strategy with eventTime ≥ now − 7 days, lowest _id first.
     * There is no upper bound, so rows with a future eventTime are included. The caller closes the
     * cursor; null means the query failed.
     */
    public static Cursor readAvailAppLog(Context context, String strategy)
    {
        Cursor c = null;
        try {
            SQLiteDatabase db= DatabaseHelper.getSQLiteDatabase(context);
            long deadLine = System.currentTimeMillis() - DEADLINE_OF_APP_LOG;
            String sql = "strategy" + " = ? AND " + "eventTime" + " >= ? " ;
            String[] selectionArgs = new String[] {strategy, String.valueOf(deadLine)};
            String orderBy = "_id" + " asc";
            c = db.query("table_app_log", null, sql, selectionArgs, null, null, orderBy);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return c;
    }
    
    /**
     * Deletes rows of every strategy whose eventTime is older than seven days. With no upper bound
     * here either, future-dated rows are kept, matching readAvailAppLog.
     */
    public static void clearInvalidAppLog(Context context)
    {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String sql = "eventTime" + " < ? ";
            long deadLine = System.currentTimeMillis() - DEADLINE_OF_APP_LOG;
            String[] selectionArgs = new String[] {String.valueOf(deadLine)};
            synchronized(LOCK_APPLOG)
            {
                db.delete("table_app_log", sql, selectionArgs);
            }
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        } finally {
            closeDatabase(db);
        }
    }
    
    /**
     * Deletes rows of one strategy only. For recordID > 0 that means _id ≤ recordID; otherwise it
     * means every row of that strategy. For example, strategy a with recordID 10 removes a's rows
     * 1 to 10 but leaves a row of strategy b with _id 5.
     */
    public static void clearAppLog(Context context, String strategy, int recordID)
    {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String sql = null;
            String[] selectionArgs = null;
            if(recordID > 0)
            {
                sql = "strategy" + " =? AND " + "_id" + " < ?";
                selectionArgs = new String[] {strategy, String.valueOf(recordID + 1)};
            }else
            {
                sql = "strategy" + " =? ";
                selectionArgs = new String[] {strategy};
            }
            synchronized (LOCK_APPLOG) {
                db.delete("table_app_log", sql, selectionArgs);
            }
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        } finally {
            closeDatabase(db);
        }
    }
    
    /**
     * Ignores strategy. For id > 0 it removes every table_app_log row with _id ≤ id; for id ≤ 0
     * the null clause empties the table.
     */
    public static void clearAllAppLog(Context context, int id)
    {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String sql = null;
            String[] selectionArgs = null;
            if (id > 0) {
                sql = "_id" + " < ?";
                selectionArgs = new String[] { String.valueOf(id + 1) };
            }
            synchronized (LOCK_APPLOG) {
                db.delete("table_app_log", sql, selectionArgs);
            }
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        } finally {
            closeDatabase(db);
        }
    }
    
    
    /**
     * Has the same shape as addAppLog, writing into table_page_visit. There is no record_time
     * column, so expiry uses the bean's eventTime, and a null body ends in a logged exception with
     * nothing inserted.
     */
    public static void addPageVisit(Context context, PageVisitBean bean)
    {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            ContentValues cv = new ContentValues();
            cv.put("type", bean.getType());
            cv.put("strategy", bean.getStrategy());
            cv.put("eventTime", bean.getEventTime());
            cv.put("page_visit_body", bean.getBody().toString());
            synchronized(LOCK_PAGEVISIT)
            {
                db.insert("table_page_visit", null, cv);
            }
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        } finally {
            closeDatabase(db);
        }
    }
    
    /**
     * Returns table_page_visit rows for one strategy with eventTime ≥ now − 7 days, lowest _id
     * first, with no upper bound. The caller closes the cursor; null means failure.
     */
    public static Cursor readAvailPageVisit(Context context, String strategy)
    {
        Cursor c = null;
        try {
            SQLiteDatabase db= DatabaseHelper.getSQLiteDatabase(context);
            long deadLine = System.currentTimeMillis() - DEADLINE_OF_PAGE_VISTE;
            String sql = "strategy" + " = ? AND " + "eventTime" + " >= ? " ;
            String[] selectionArgs = new String[] {strategy, String.valueOf(deadLine)};
            String orderBy = "_id" + " asc";
            c = db.query("table_page_visit", null, sql, selectionArgs, null, null, orderBy);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return c;
    }
    
    /**
     * Deletes page visits of every strategy with eventTime older than seven days. Future-dated
     * rows stay.
     */
    public static void clearInvalidPageVisit(Context context)
    {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String sql = "eventTime" + " < ? ";
            long deadLine = System.currentTimeMillis() - DEADLINE_OF_PAGE_VISTE;
            String[] selectionArgs = new String[] {String.valueOf(deadLine)};
            synchronized(LOCK_PAGEVISIT)
            {
                db.delete("table_page_visit", sql, selectionArgs);
            }
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        } finally {
            closeDatabase(db);
        }
    }
    
    /**
     * For recordID > 0, deletes rows of the given strategy with _id ≤ recordID; otherwise it
     * deletes every row of that strategy. Rows of other strategies are never touched.
     */
    public static void clearPageVisit(Context context, String strategy, int recordID)
    {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String sql = null;
            String[] selectionArgs = null;
            if(recordID > 0)
            {
                sql = "strategy" + " =? AND " + "_id" + " < ?";
                selectionArgs = new String[] {strategy, String.valueOf(recordID + 1)};
            }else
            {
                sql = "strategy" + " =? ";
                selectionArgs = new String[] {strategy};
            }
            synchronized (LOCK_PAGEVISIT) {
                db.delete("table_page_visit", sql, selectionArgs);
            }
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Ignores strategy. A positive id removes rows with _id ≤ id, for example id 20 binds 21. A
     * non-positive id deletes all page visits.
     */
    public static void clearAllPageVisit(Context context, int id)
    {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getSQLiteDatabase(context);
            String sql = null;
            String[] selectionArgs = null;
            if (id > 0) {
                sql = "_id" + " < ?";
                selectionArgs = new String[] { String.valueOf(id + 1) };
            }
            synchronized (LOCK_PAGEVISIT) {
                db.delete("table_page_visit", sql, selectionArgs);
            }
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        } finally {
            closeDatabase(db);
        }
    }
}
