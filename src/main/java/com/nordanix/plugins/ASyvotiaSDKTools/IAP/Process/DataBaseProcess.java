/*
 * Keeps a local SQLite record of purchase orders so their verification can resume later. Init()
 * must run first: it opens or creates the database file through the game activity, ensures the
 * table exists, and sets the db handle every other method uses. In the shown flows a row is
 * inserted with state 0 when a purchase succeeds, moved to state 1 with a signature once verified,
 * and deleted on some failures. GetVerifyList returns the current user's rows still in state 0 or
 * 1.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.VerifyInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;

import java.util.ArrayList;

public class DataBaseProcess {
    private static DataBaseProcess _dbProcess;
    /**
     * Null until Init() runs, so every other method depends on Init() having been called.
     */
    private SQLiteDatabase db;
    private final String DATABASE_NAME = "ew3.db";
    private static final String DATABASE_TABLE_NAME = "ew3_pay";
    
    /**
     * Replaced by a fresh list on each GetVerifyList call, so a reference taken from an earlier
     * call does not see later rows.
     */
    public ArrayList<VerifyInfo> verifyList;
    public static DataBaseProcess Instance(){
        if (_dbProcess == null) {
            _dbProcess = new DataBaseProcess();
        }
        return _dbProcess;
    }
    public void Init(){
        db = Util.GetGameActivity().openOrCreateDatabase(DATABASE_NAME, 0, null);
        // Columns are _id, uid, pid, oid, sign, state in that order; InsertData supplies its
        // values by position and relies on this order.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid VARCHAR, pid VARCHAR,oid VARCHAR,sign VARCHAR,state SMALLINT)");
        verifyList = new ArrayList<VerifyInfo>();
    }
    
    /**
     * Updates the state of every row whose oid matches; with no match nothing changes and no error
     * is raised.
     */
    public void UpdateData(String oid, int state){
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        db.update(DATABASE_TABLE_NAME, cv, "oid = ?", new String[] { oid });
    }
    
    /**
     * Like the method above but also stores the signature, as done when a verification succeeds.
     */
    public void UpdateData(String oid, String sign, int state){
        ContentValues cv = new ContentValues();
        cv.put("sign", sign);
        cv.put("state", state);
        db.update(DATABASE_TABLE_NAME, cv, "oid = ?", new String[] { oid });
    }
    
    /**
     * Keeps only rows in state 0 or 1 whose uid equals the current GluonID; rows of other users
     * stay in the table but are skipped with an error log. Example: rows (A, state 0), (B, state
     * 1), (A, state 2) with GluonID A yield one entry.
     */
    public ArrayList<VerifyInfo> GetVerifyList(){
        verifyList = new ArrayList<VerifyInfo>();
        Cursor c = db.rawQuery("SELECT * FROM " + DATABASE_TABLE_NAME + " WHERE state = ? or state = ?", new String[] { "0", "1" });
        while (c.moveToNext()) {
            int _id = c.getInt(c.getColumnIndex("_id"));
            String uid = c.getString(c.getColumnIndex("uid"));
            if (uid.equals(ASyvotiaSDKManager.Instance().GluonID)) {
                String pid = c.getString(c.getColumnIndex("pid"));
                String oid = c.getString(c.getColumnIndex("oid"));
                String sign = c.getString(c.getColumnIndex("sign"));
                int state = c.getInt(c.getColumnIndex("state"));
                VerifyInfo vInfo = new VerifyInfo();
                vInfo.setUid(uid);
                vInfo.setOid(oid);
                vInfo.setState(state);
                vInfo.setPid(pid);
                vInfo.setSign(sign);
                verifyList.add(vInfo);
                Debug.LogDebug("GetVerifyList _id = " + _id + ", uid = " + uid + ", pid = " + pid + ", oid = " + oid + ", state = " + state);
            } else {
                Debug.LogError("当前登录账号与存档文件不符 ");
                Debug.LogError("uid = " + uid + " current uid = " + ASyvotiaSDKManager.Instance().GluonID);
            }
        }
        c.close();
        return verifyList;
    }
    
    public void SelectAll(String tag){
        Cursor c = db.query(DATABASE_TABLE_NAME, null, null, null, null, null, null);
        while (c.moveToNext()) {
            int _id = c.getInt(c.getColumnIndex("_id"));
            String uid = c.getString(c.getColumnIndex("uid"));
            String pid = c.getString(c.getColumnIndex("pid"));
            String oid = c.getString(c.getColumnIndex("oid"));
            int state = c.getInt(c.getColumnIndex("state"));
            Debug.LogDebug(tag + "    _id = " + _id + ", uid = " + uid + ", pid = " + pid + ", oid = " + oid + ", state = " + state);
        }
        Debug.LogDebug("SelectAll");
        c.close();
    }
    
    public void InsertData(String uid, String pid, String oid, String sign, int state){
        // NULL lets SQLite assign the autoincrement _id; the five placeholders then fill uid, pid,
        // oid, sign and state.
        db.execSQL("INSERT INTO " + DATABASE_TABLE_NAME + " VALUES (NULL, ?, ?, ?,?,?)", new Object[] { uid, pid, oid, sign, state });
        // In debug mode the whole table is logged after each change.
        if (Debug.debug) {
            SelectAll("InsertData");
        }
    }
    
    public void DeleteData(String orderID){
        db.delete(DATABASE_TABLE_NAME, "oid = ?", new String[] { orderID });
        if (Debug.debug) {
            SelectAll("DeleteData");
        }
    }
    
    /**
     * Removes every row with the given state, for all users.
     */
    public void DeleteData(int state){
        db.delete(DATABASE_TABLE_NAME, "state = ?", new String[] { String.valueOf(state) });
        if (Debug.debug) {
            SelectAll("DeleteData");
        }
    }
    
    /**
     * The handle is not reset here, so Init() must run again before any further use.
     */
    public void CloseDataBase(){
        db.close();
    }
    
    public void DeleteDataBase(){
        Util.GetGameActivity().deleteDatabase(DATABASE_NAME);
    }
}
