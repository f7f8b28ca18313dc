/*
 * Names the SQLite database file, its schema version and the table and column names that
 * statistics records are stored under, so every query and table definition draws on the same
 * strings. Each record kind has a table with its own column constants. Every kind except download
 * also has a table named "backup_" followed by the base table's name.
 */
package com.oppo.statistics.util;

public class SQLConstants {
	public static final String COL_ID = "_id";

	public static final String DB_NAME = "NearMeSTAT.db";
	/**
	 * A second database file name kept beside DB_NAME; the two name different files.
	 */
	public static final String OLD_DB_NAME = "NearMeFile.db";
	public static final int DB_VERSION = 3;

	public static final String PARAMETER_NOTIFY = "notify";

	public static final String TABLE_APP_START = "app_start";
	public static final String ACTION_APP_START_SSOID = "ssoid";
	public static final String ACTION_APP_START_TIME = "time";
	/**
	 * Several tables repeat the column names "record_time", "time" and "cid", but each table has
	 * its own constant, so renaming one table's column means changing only that table's constant.
	 */
	public static final String ACTION_APP_START_RECORD_TIME = "record_time";

	public static final String TABLE_ACTION = "actions";
	public static final String ACTION_COL_ACTION_ID = "action_id";
	public static final String ACTION_COL_ACTION_AMOUNT = "action_amount";
	public static final String ACTION_COL_ACTION_DATE = "action_date";
	public static final String ACTION_COL_ACTION_RECORD_TIME = "record_time";

	public static final String TABLE_ACT_LOCATION = "act_location";
	public static final String ACTION_COL_ACT_LOCATION_POSITION = "act_location_position";
	public static final String ACTION_COL_ACT_LOCATION_OTHER = "act_location_other";
	public static final String ACTION_COL_ACT_LOCATION_ID = "act_location_id";
	public static final String ACTION_COL_ACT_LOCATION_AMOUNT = "act_location_amount";
	public static final String ACTION_COL_ACT_LOCATION_DATE = "act_location_date";
	public static final String ACTION_COL_ACT_RECORD_TIME = "record_time";
	
	public static final String TABLE_SHARE = "share";
	public static final String ACTION_SHARE_SHARETO = "shareto";
	public static final String ACTION_SHARE_CID = "cid";
	public static final String ACTION_SHARE_SOURCE = "source";
	public static final String ACTION_SHARE_TIME = "time";
	public static final String ACTION_SHARE_RECORD_TIME = "record_time";

	public static final String TABLE_SPECIALCLICK = "special_click";
	public static final String ACTION_SPECIALCLICK_CID = "cid";
	public static final String ACTION_SPECIALCLICK_DESC = "desc";
	public static final String ACTION_SPECIALCLICK_TYPE = "type";
	public static final String ACTION_SPECIALCLICK_TIME = "time";
	public static final String ACTION_SPECIALCLICK_RECORD_TIME = "record_time";
	/**
	 * 备份数据表
	 */
	public static final String TABLE_BACKUP_APP_START = "backup_app_start";
	public static final String TABLE_BACKUP_ACTION = "backup_actions";
	public static final String TABLE_BACKUP_ACT_LOCATION = "backup_act_location";
	public static final String TABLE_BACKUP_SHARE = "backup_share";
	public static final String TABLE_BACKUP_SPECIALCLICK = "backup_special_click";

	/**
	 * 下载数据表
	 * */
	public static final String TABLE_DOWNLOAD = "download";
	/**
	 * Download columns are camelCase and match the RecordThread field names, while the other
	 * tables use lower-case names with underscores.
	 */
	public static final String ACTION_DOWNLOAD_PRODUCTID = "productId";
	public static final String ACTION_DOWNLOAD_PRODUCTDESC = "productDesc";
	public static final String ACTION_DOWNLOAD_SOURCECODE = "sourceCode";
	public static final String ACTION_DOWNLOAD_SOURCEVERSION = "sourceVersion";
	public static final String ACTION_DOWNLOAD_CATEGORYID = "categoryId";
	public static final String ACTION_DOWNLOAD_CHARGETYPE = "chargeType";
	public static final String ACTION_DOWNLOAD_CLICKINDEX = "clickIndex";
	public static final String ACTION_DOWNLOAD_VISITTIME = "visitTime";
	public static final String ACTION_DOWNLOAD_RECORD_TIME = "record_time";
}
