/*
 * Queues upload requests and, on one background handler thread, pushes locally stored statistics
 * records to a server by request type. Any thread calls getInstance and then addTask; addTask
 * queues the request and posts a single wake-up message, and handleMessage runs requestNew, which
 * drains the queue and dispatches each entry to an upload method. Every upload method follows the
 * same steps: check connectivity, read pending rows through a cursor, remember the highest row id
 * read, try sending up to three times with growing sleeps, then clear rows through DBUtil
 * depending on the result. Because all work runs on one looper thread, the sleeps in one upload
 * delay every request queued behind it.
 */
package com.oppo.statistics.thread;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.oppo.statistics.helper.NetInfoHelper;
import com.oppo.statistics.model.ActLocationBean;
import com.oppo.statistics.model.ActionBean;
import com.oppo.statistics.model.AppLogBean;
import com.oppo.statistics.model.AppStartBean;
import com.oppo.statistics.model.DownloadBean;
import com.oppo.statistics.model.PageVisitBean;
import com.oppo.statistics.model.ReqIntentEntity;
import com.oppo.statistics.model.SharedBean;
import com.oppo.statistics.model.SpecialClickBean;
import com.oppo.statistics.net.HttpRequestHelper;
import com.oppo.statistics.open.OnEventAgent;
import com.oppo.statistics.provider.JsonProvider;
import com.oppo.statistics.util.Constants;
import com.oppo.statistics.util.DBUtil;
import com.oppo.statistics.util.FormatUtil;
import com.oppo.statistics.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpThread extends HandlerThread implements Handler.Callback {
	
	/**
	 * The single message code used to wake the handler thread; handleMessage ignores any other
	 * code.
	 */
	private static final int MSG_REQUEST_NET = 101;
	
	/**
	 * Built over this thread's looper in getInstance, after the thread has started; until that
	 * assignment it is null, and addTask checks for that.
	 */
	private static volatile Handler mHandler;    
	private static volatile HttpThread httpThread;
	/**
	 * The queue entry being processed; it is overwritten on every poll, so it only has meaning
	 * while requestNew is running.
	 */
	private ReqIntentEntity headNode;
	/**
	 * Pending requests in arrival order; addTask offers to it from any thread and requestNew polls
	 * from it, so it is a concurrent queue.
	 */
	private Queue<ReqIntentEntity> httpQueue = new ConcurrentLinkedQueue<ReqIntentEntity>();
	private Context mContext;
	
	/**
	 * Keeps the given context for connectivity checks and database access in every upload.
	 */
	private HttpThread(Context context) {
		super("HttpThread");
		mContext = context;
	}
	
	/**
	 * Lazily creates one started instance using double-checked locking on the class. Only the
	 * context from the first call is kept, and later contexts are ignored. getLooper blocks until
	 * the new thread has prepared its looper, so the handler is always bound to a live looper.
	 */
	public static HttpThread getInstance(Context context){
		if(httpThread == null){
            synchronized (HttpThread.class) {
                if(httpThread == null){
                	httpThread = new HttpThread(context);
                	httpThread.start();
                	Looper looper = httpThread.getLooper();
                	mHandler = new Handler(looper, httpThread);
                }
            }
        }
		return httpThread;
	}
	
	/**
	 * Skips null requests and any request for which the queue already holds an equal entry, so
	 * repeated requests collapse while one is still pending. Removing any pending wake-up before
	 * sending a new one keeps at most one message in the handler queue. This is enough because one
	 * requestNew call drains every entry. If mHandler is not yet set, the request stays queued
	 * until a later addTask sends a message.
	 */
	public void addTask(ReqIntentEntity request) {
		if (request != null && !httpQueue.contains(request)) {
			boolean result = httpQueue.offer(request);
            if (result && mHandler != null) {
                mHandler.removeMessages(MSG_REQUEST_NET);
                mHandler.sendEmptyMessage(MSG_REQUEST_NET);
            }
        }
	}
	
	@Override
    public boolean handleMessage(Message msg) {
        // Returns true only for the wake-up code; false lets the Handler fall back to its own
        // message handling.
        boolean result = true;
        switch (msg.what) {
        case MSG_REQUEST_NET:
        	requestNew();
        	break;
        default:
        	result = false;
        	break;
        }
        return result;
    }
	
	/**
	 * Polls and dispatches entries until the queue is empty. It runs on the handler thread when
	 * triggered by a message, or on the caller's thread if called directly. Unknown op codes are
	 * dropped. The try block wraps the whole loop, so an exception from any upload, including an
	 * interrupted sleep, ends this drain. Entries not yet polled stay queued until the next
	 * addTask triggers another run.
	 */
	public void requestNew() {
		if (httpQueue == null || httpQueue.size() == 0) {
			return;
		}
		try {
			headNode = httpQueue.poll();
			while (headNode != null) {
				switch (headNode.getOpCode()) {
				/** 应用日志上传 */
				case Constants.HTTP_APPLOG:
					uploadAppLog(headNode.getStrategy());
					break;
				/** 页面访问上传 */
				case Constants.HTTP_PAGEVISIT:
					uploadPageVisit(headNode.getStrategy());
					break;
				/** 启动次数上传 */
				case Constants.HTTP_APPSTART:
					uploadAppStartTimes(mContext);
					break;
				/** 用户行为日志上传 */
				case Constants.HTTP_ACTION:
					uploadActionLog(mContext);
					break;
				/** 分享数据日志上传 */
				case Constants.HTTP_SHARED:
					uploadSharedLog(mContext);
					break;
				/** 特殊点击上传 */
				case Constants.HTTP_SPECIALCLICK:
					uploadSpecialClick(mContext);
					break;
				/** 游戏中心点击上传 */
				case Constants.HTTP_GAMECENTERCLICK:
					uploadGameCenterClick(mContext);
					break;
				/** 下载上传 */
				case Constants.HTTP_DOWNLOAD:
					uploadDownloadLog(mContext);
					break;
				default:
					break;
				}
				// Polling at the end of each pass also picks up entries added while the previous
				// upload was running.
				headNode = httpQueue.poll();
				LogUtil.i("NearMeStatistics", this.getState().name() + ":" + this.getState().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("NearMeStatistics", e);
		}
	}

	/**
	 * 应用日志上报HTTP接口；
	 * 当联网状态满足事件需要，在本地取出数据
	 * 并把数据发送到服务器；
	 * 如果没有成功，进行多次上报;
	 * 成功后清除成功上传的记录；
	 * @param strategy
	 * @throws InterruptedException 
	 */
	private void uploadAppLog(String strategy) throws InterruptedException {
		boolean result = false;
		// The network test below checks the tiers in order. An action containing "2G" accepts any
		// connection, "3G" accepts a 3G or Wi-Fi link, and "WIFI" needs Wi-Fi. For example, an
		// action containing only "3G" on a Wi-Fi link sets result to true. One containing only
		// "WIFI" on a 3G link leaves it false.
		final String action = OnEventAgent.formatStrategy(strategy);//上传策略
		if (action.contains("2G") && NetInfoHelper.isConnectNet(mContext)) {
			result = true;
		} else if (action.contains("3G")
				&& (NetInfoHelper.is3GNetwork(mContext) || NetInfoHelper.isWifiNetWork(mContext))) {
			result = true;
		} else if (action.contains("WIFI") && NetInfoHelper.isWifiNetWork(mContext)) {
			result = true;
		}
		// Stays -1 when the network test fails or the cursor has no rows.
		int lastId = -1;//读取到的最后一条记录ID
		boolean isSuccess = false;//上传结果
		
		if (result) {
			final Cursor c = DBUtil.readAvailAppLog(mContext, action);//查询数据库满足联网条件的应用日志;
			LinkedList<AppLogBean> infos = readAppLogList(c);
			// Read after the list so the cursor is still open; the cursor must be closed only
			// after both reads.
			lastId = readLastId(c);
			c.close();
			if (infos != null && !infos.isEmpty()) {
				final String infoStr = readAppLog(mContext, infos);
				if (!TextUtils.isEmpty(infoStr)) {//向服务器发送三次，第一次失败后延迟5秒，第二次失败后延迟10秒；
					// At most three attempts. A failure on the first sleeps 5 s, on the second 10
					// s, and on the third ends the loop with no sleep, so a complete failure
					// blocks this thread for about 15 s plus request time.
					for (int i = 0; i < 3; i++) {
						isSuccess = HttpRequestHelper.uploadAppLog(mContext, infoStr);
						if (isSuccess) {
							break;
						}
						if (i == 0) {
							Thread.sleep(5000L);
						} else if (i == 1) {
							Thread.sleep(10000L);
						} else {
							break;
						}
					}
				}
			}
		}
		// Runs whether or not the upload succeeded, but only once rows were read: a lastId of -1
		// would empty the whole table.
		if (action.contains("DISCARDOLDEST") && lastId > 0) {
			DBUtil.clearAllAppLog(mContext, lastId);
		}
		// After a confirmed upload, rows up to the last id read are cleared for this action.
		// Otherwise only DBUtil's invalid-row cleanup runs, so unsent rows remain for a later
		// attempt.
		if (isSuccess) {
			DBUtil.clearAppLog(mContext, action, lastId);
		} else {
			DBUtil.clearInvalidAppLog(mContext);
		}
	}
	
	/**
	 * Walks every cursor row from the first and skips rows that AppLogBean cannot convert. A null
	 * or empty cursor yields an empty list, never null.
	 */
	private LinkedList<AppLogBean> readAppLogList(Cursor c) {
		LinkedList<AppLogBean> infos = new LinkedList<AppLogBean>();
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				final AppLogBean info = AppLogBean.switchCursor2Bean(c);
				if (info != null) {
					infos.add(info);
				}
			} while (c.moveToNext());
		}
		return infos;
	}
	
	/**
	 * Wraps the grouped body with the common header as {head, body}. When getAppLogBody fails or returns
	 * null, nothing is added and the method returns the text of an empty object. So the result is
	 * never null, and the caller's isEmpty check does not reject that case.
	 */
	private String readAppLog(Context context, LinkedList<AppLogBean> infos) {
		String infoStr = null;
		JSONObject res = new JSONObject();
		try {
			infoStr = getAppLogBody(context, infos);//按类型组装上传数据;
		} catch (JSONException e) {
			LogUtil.e("NearMeStatistics", e);
		}
		if (!FormatUtil.isEmpty(infoStr)) {//组装发送的json数据{head:{},body:{}};
			try {
				res.put("head", JsonProvider.getHeaderObject(context));
				res.put("body", new JSONObject(infoStr));
			} catch (JSONException e) {
				LogUtil.e("NearMeStatistics", e);
			}
			LogUtil.i("NearMeStatistics", "Record data is:"+ res.toString());
		}
		return res.toString();
	}

	
	/**
	 * 把应用日志按类型分组，每种类型放在一个json数组中；
	 * @return 组装后的json字符串，列表为空时返回null
	 * @throws JSONException
	 */
	private String getAppLogBody(Context context, LinkedList<AppLogBean> infos) throws JSONException {
		// Groups records by type into arrays under that key, keeping their list order. For types
		// a, b, a, the result is {"a":[first, third], "b":[second]}. Putting the existing array
		// back under its key is harmless because it is the same object.
		JSONObject body = null;
		if (infos != null && !infos.isEmpty()) {
			body = new JSONObject();
			for (AppLogBean info : infos) {
				String key = info.getType();
				JSONObject each = info.getBody();
				JSONArray array = null;
				if (body.has(key)) {
					array = body.getJSONArray(key);
					array.put(each);
				} else {
					array = new JSONArray();
					array.put(each);
				}
				body.put(key, array);
			}
		}
		return body != null ? body.toString() : null;
	}

	/**
	 * uploadPageVisit:上传页面访问数据
	 */
	private void uploadPageVisit(String strategy) throws InterruptedException {
		// Follows the same connectivity, read, retry and clear steps as uploadAppLog, using
		// page-visit tables and the page-visit upload call.
		LogUtil.d("NearMeStatistics", "HttpThread-uploadPageVisit enter");
		LogUtil.d("NearMeStatistics", "HttpThread-uploadPageVisit strategy is " + strategy);
		boolean result = false;
		final String action = OnEventAgent.formatStrategy(strategy);//上传策略
		if (action.contains("2G") && NetInfoHelper.isConnectNet(mContext)) {
			result = true;
		} else if (action.contains("3G") && 
					(NetInfoHelper.is3GNetwork(mContext) || NetInfoHelper.isWifiNetWork(mContext))) {
			result = true;
		} else if (action.contains("WIFI") && NetInfoHelper.isWifiNetWork(mContext)) {
			result = true;
		}
		int lastId = -1;
		boolean isSuccess = false;
		if (result) {
			LogUtil.d("NearMeStatistics", "HttpThread-uploadPageVisit net is " + result);
			final Cursor c = DBUtil.readAvailPageVisit(mContext, action);//查询数据库满足联网条件的页面访问数据
			LinkedList<PageVisitBean> infos = readPageVisitList(c);
			lastId = readLastId(c);
			c.close();
			if (infos != null && !infos.isEmpty()) {
				final String infoStr = readPageVisitLog(mContext, infos);
				LogUtil.i("NearMeStatistics", "send info is " + infoStr);
				if (!TextUtils.isEmpty(infoStr)) {
					for (int i = 0; i < 3; i++) {
						isSuccess = HttpRequestHelper.uploadPageVisitLog(mContext, infoStr);
						if (isSuccess) {
							break;
						}
						if (i == 0) {
							Thread.sleep(5000L);
						} else if (i == 1) {
							Thread.sleep(10000L);
						} else {
							break;
						}
					}
				}
			}
		}
		// As in uploadAppLog, this runs only once rows were read.
		if (action.contains("DISCARDOLDEST") && lastId > 0) {
			DBUtil.clearAllPageVisit(mContext, lastId);
		}
		if (isSuccess) {
			DBUtil.clearPageVisit(mContext, action, lastId);
		} else {
			DBUtil.clearInvalidPageVisit(mContext);
		}
	}
	
	/**
	 * Same conversion as readAppLogList: null beans are skipped, and a null or empty cursor gives
	 * an empty list.
	 */
	private LinkedList<PageVisitBean> readPageVisitList(Cursor c) {
		LinkedList<PageVisitBean> infos = new LinkedList<PageVisitBean>();
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				final PageVisitBean info = PageVisitBean.switchCursor2Bean(c);
				if (info != null) {
					infos.add(info);
				}
			} while (c.moveToNext());
		}
		return infos;
	}
	
	/**
	 * Builds the {head, body} envelope the same way as readAppLog. When no body is built, it
	 * returns the text of an empty object rather than null.
	 */
	private String readPageVisitLog(Context context, LinkedList<PageVisitBean> infos) {
		String infoStr = null;
		JSONObject res = new JSONObject();
		try {
			infoStr = getPageVisitBody(context, infos);
		} catch (JSONException e) {
			LogUtil.e("NearMeStatistics", e);
		}
		if (!FormatUtil.isEmpty(infoStr)) {// 组装发送的json数据{head:{},body:{}};
			try {
				res.put("head", JsonProvider.getHeaderObject(context));
				res.put("body", new JSONObject(infoStr));
			} catch (JSONException e) {
				LogUtil.e("NearMeStatistics", e);
			}
			LogUtil.i("NearMeStatistics", "Record data is:" + res.toString());
		}
		return res.toString();
	}
	
	/**
	 * getPageVisitBody:把页面访问数据按类型分组放入json数组
	 * 
	 * @return String 组装后的json字符串，列表为空时返回null
	 * @exception JSONException
	 * 
	 */
	private String getPageVisitBody(Context context, LinkedList<PageVisitBean> infos)
			throws JSONException {
		// Uses the same grouping by type as getAppLogBody, one JSON array per type in list order.
		JSONObject body = null;
		if (infos != null && !infos.isEmpty()) {
			body = new JSONObject();
			for (PageVisitBean info : infos) {
				String key = info.getType();
				JSONObject each = info.getBody();
				JSONArray array = null;
				if (body.has(key)) {
					array = body.getJSONArray(key);
					array.put(each);
				} else {
					array = new JSONArray();
					array.put(each);
				}
				body.put(key, array);
			}
		}
		return body != null ? body.toString() : null;
	}

	/**
	 * uploadAppStartTimes:上传启动次数
	 * 
	 * @param context
	 * 
	 */
	private void uploadAppStartTimes(Context context) throws Exception {
		// Unlike the strategy-based uploads, this only needs any connection and sends the bean
		// list directly, so no JSON is built here. There is no DISCARDOLDEST step.
		LogUtil.d("NearMeStatistics", "HttpThread-uploadAppStartTimes enter");
		int lastId = -1;
		boolean isSuccess = false;
		if (NetInfoHelper.isConnectNet(mContext)) {
			final Cursor c = DBUtil.readAvailAppStartLog(context);
			List<AppStartBean> appStartBeanList = readStartTimeList(c);
			lastId = readLastId(c);
			c.close();
			if (appStartBeanList != null && appStartBeanList.size() > 0) {
				for (int i = 0; i < 3; i++) {
					isSuccess = HttpRequestHelper.uploadAppStart(context, appStartBeanList);
					if (isSuccess) {
						break;
					}
					if (i == 0) {
						Thread.sleep(5000L);
					} else if (i == 1) {
						Thread.sleep(10000L);
					} else {
						break;
					}
				}
			}
		}
		if (isSuccess) {
			DBUtil.clearAppStartLog(mContext, lastId);
		} else {
			DBUtil.clearInvalidAppStartLog(mContext);
		}
	}

	/**
	 * Checks only moveToFirst, which is false for an empty cursor. Every converted bean is added,
	 * including null ones.
	 */
	private List<AppStartBean> readStartTimeList(Cursor c) {
		List<AppStartBean> appStartBeanList = new ArrayList<AppStartBean>();
		if (c != null && c.moveToFirst()) {
			do {
				appStartBeanList.add(AppStartBean.toBean(c));
			} while (c.moveToNext());
		}
		return appStartBeanList;
	}

	/**
	 * uploadActionLog:上传用户行为日志
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 */
	private void uploadActionLog(Context context) throws Exception {
		// Same shape as uploadAppStartTimes: any connection, up to three attempts, and row
		// clearing based on the result.
		int lastId = -1;
		boolean isSuccess = false;
		if (NetInfoHelper.isConnectNet(context)) {
			final Cursor c = DBUtil.readAvailActionLog(context);
			List<ActionBean> actionBeanList = readActionList(c);
			lastId = readLastId(c);
			c.close();
			if (actionBeanList != null && actionBeanList.size() > 0) {
				for (int i = 0; i < 3; i++) {
					isSuccess = HttpRequestHelper.uploadUserAction(context,
							actionBeanList);
					if (isSuccess) {
						break;
					}
					if (i == 0) {
						Thread.sleep(5000L);
					} else if (i == 1) {
						Thread.sleep(10000L);
					} else {
						break;
					}
				}
			}
		}
		if (isSuccess) {
			DBUtil.clearActionLog(context, lastId);
		} else {
			DBUtil.clearInvalidActionLog(context);
		}
	}

	/**
	 * Adds every row's bean without filtering nulls; an empty or null cursor gives an empty list.
	 */
	private List<ActionBean> readActionList(Cursor c) {
		List<ActionBean> actionList = new ArrayList<ActionBean>();
		if (c != null && c.moveToFirst()) {
			do {
				actionList.add(ActionBean.toBean(c));
			} while (c.moveToNext());
		}
		return actionList;
	}

	/**
	 * Moves the cursor to its last row and reads its _id column, so the result is the id of the
	 * last row in cursor order. It returns -1 for a null or empty cursor. Because it repositions
	 * the cursor, the callers read their lists first.
	 */
	private int readLastId(Cursor c) {
		int lastId = -1;
		if (c != null && c.getCount() > 0) {
			if (c.moveToLast()) {
				lastId = c.getInt(c.getColumnIndex("_id"));
			}
		}
		return lastId;
	}

	/**
	 * uploadSharedLog:上传用户分享数据
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 */
	private void uploadSharedLog(Context context) throws Exception {
		// Same shape as uploadAppStartTimes, applied to shared-data rows.
		int lastId = -1;
		boolean isSuccess = false;
		if (NetInfoHelper.isConnectNet(context)) {
			final Cursor c = DBUtil.readAvailSharedLog(context);
			List<SharedBean> sharedBeanList = readSharedList(c);
			lastId = readLastId(c);
			c.close();
			if (sharedBeanList != null && sharedBeanList.size() > 0) {
				for (int i = 0; i < 3; i++) {
					isSuccess = HttpRequestHelper.uploadShared(context,
							sharedBeanList);
					if (isSuccess) {
						break;
					}
					if (i == 0) {
						Thread.sleep(5000L);
					} else if (i == 1) {
						Thread.sleep(10000L);
					} else {
						break;
					}
				}
			}
		}
		if (isSuccess) {
			DBUtil.clearSharedLog(context, lastId);
		} else {
			DBUtil.clearInvalidSharedLog(context);
		}
	}

	/**
	 * Guards on the row count before moving to the first row, and adds each bean without a null
	 * check.
	 */
	private List<SharedBean> readSharedList(Cursor c) {
		List<SharedBean> sharedBeanList = new ArrayList<SharedBean>();
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				sharedBeanList.add(SharedBean.toBean(c));
			} while (c.moveToNext());
		}
		return sharedBeanList;
	}

	/**
	 * uploadSpecialClick:上传特殊点击
	 * 
	 * @param context
	 * 
	 */
	private void uploadSpecialClick(Context context) throws Exception {
		// Same shape as uploadAppStartTimes, applied to special-click rows.
		int lastId = -1;
		boolean isSuccess = false;
		if (NetInfoHelper.isConnectNet(context)) {
			final Cursor c = DBUtil.readAvailSpecialClickLog(context);
			List<SpecialClickBean> specialClickBeanList = readSpecialClickList(c);
			lastId = readLastId(c);
			c.close();
			if (specialClickBeanList != null && specialClickBeanList.size() > 0) {
				for (int i = 0; i < 3; i++) {
					isSuccess = HttpRequestHelper.uploadSpecialClick(context,
							specialClickBeanList);
					if (isSuccess) {
						break;
					}
					if (i == 0) {
						Thread.sleep(5000L);
					} else if (i == 1) {
						Thread.sleep(10000L);
					} else {
						break;
					}
				}
			}
		}
		if (isSuccess) {
			DBUtil.clearSpecialClickLog(context, lastId);
		} else {
			DBUtil.clearInvalidSpecialClickLog(context);
		}
	}

	/**
	 * Same conversion as readSharedList, using SpecialClickBean.
	 */
	private List<SpecialClickBean> readSpecialClickList(Cursor c) {
		List<SpecialClickBean> specialClickBeanList = new ArrayList<SpecialClickBean>();
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				specialClickBeanList.add(SpecialClickBean.toBean(c));
			} while (c.moveToNext());
		}
		return specialClickBeanList;
	}

	/**
	 * uploadGameCenterClick:上传游戏中心点击
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 */
	private void uploadGameCenterClick(Context context) throws Exception {
		// Reads ActLocationBean rows and sends them through the game-center click upload, with the
		// shared three-attempt retry.
		int lastId = -1;
		boolean isSuccess = false;
		if (NetInfoHelper.isConnectNet(context)) {
			final Cursor c = DBUtil.readAvailActLocationsLog(context);
			List<ActLocationBean> actLocationBeanList = readLocActionList(c);
			lastId = readLastId(c);
			c.close();
			if (actLocationBeanList != null && actLocationBeanList.size() > 0) {
				for (int i = 0; i < 3; i++) {
					isSuccess = HttpRequestHelper.uploadGameCenterClick(context,
							actLocationBeanList);
					if (isSuccess) {
						break;
					}
					if (i == 0) {
						Thread.sleep(5000L);
					} else if (i == 1) {
						Thread.sleep(10000L);
					} else {
						break;
					}
				}
			}
		}
		if (isSuccess) {
			DBUtil.clearActLocationsLog(context, lastId);
		} else {
			DBUtil.clearInvalidActLocationsLog(context);
		}
	}

	/**
	 * Same conversion as readSharedList, using ActLocationBean.
	 */
	private List<ActLocationBean> readLocActionList(Cursor c) {
		List<ActLocationBean> actLocationBeanList = new ArrayList<ActLocationBean>();
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				actLocationBeanList.add(ActLocationBean.toBean(c));
			} while (c.moveToNext());
		}
		return actLocationBeanList;
	}

	/**
	 * uploadDownloadLog:上传下载日志
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 */
	private void uploadDownloadLog(Context context) throws Exception {
		// Same shape as uploadAppStartTimes, applied to download rows; it is the last op code that
		// requestNew dispatches.
		int lastId = -1;
		boolean isSuccess = false;
		if (NetInfoHelper.isConnectNet(context)) {
			final Cursor c = DBUtil.readAvailDownloadLog(context);
			List<DownloadBean> downloadBeanList = readDownloadList(c);
			lastId = readLastId(c);
			c.close();
			if (downloadBeanList != null && downloadBeanList.size() > 0) {
				for (int i = 0; i < 3; i++) {
					isSuccess = HttpRequestHelper.uploadDownload(context,
							downloadBeanList);
					if (isSuccess) {
						break;
					}
					if (i == 0) {
						Thread.sleep(5000L);
					} else if (i == 1) {
						Thread.sleep(10000L);
					} else {
						break;
					}
				}
			}
		}
		if (isSuccess) {
			DBUtil.clearDownloadLog(context, lastId);
		} else {
			DBUtil.clearInvalidDownloadLog(context);
		}
	}

	/**
	 * Same conversion as readSharedList, using DownloadBean; a null or empty cursor gives an empty
	 * list.
	 */
	private List<DownloadBean> readDownloadList(Cursor c) {
		List<DownloadBean> downloadBeanList = new ArrayList<DownloadBean>();
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				downloadBeanList.add(DownloadBean.toBean(c));
			} while (c.moveToNext());
		}
		return downloadBeanList;
	}
}
