/*
 * Carries one statistics record off the caller's thread: a constructor captures the values for one
 * kind of record together with a funcID, and run() switches on that funcID to hand those values to
 * the matching static recorder class. Each constructor fills only the fields its record kind
 * reads, and every other field keeps its Java default (null, 0 or 0L). So the funcID passed in
 * must belong to a case that reads only the fields that constructor set. Each instance is
 * one-shot: started once, it makes a single recorder call and ends, and any Exception from the
 * recorder is caught and passed only to LogUtil.e, so a failed record is dropped without reaching
 * the caller.
 */
package com.oppo.statistics.thread;

import static com.oppo.statistics.util.Constants.*;

import android.content.Context;

import com.oppo.statistics.open.AppStartAgent;
import com.oppo.statistics.open.DownloadAgent;
import com.oppo.statistics.open.GameCenterClickAgent;
import com.oppo.statistics.open.OnEventAgent;
import com.oppo.statistics.open.PageVisitAgent;
import com.oppo.statistics.open.SharedAgent;
import com.oppo.statistics.open.SpecialClickAgent;
import com.oppo.statistics.open.UserActionAgent;
import com.oppo.statistics.util.LogUtil;

import java.util.Map;

public class RecordThread extends Thread {
	private Context context;
	private String className;
	private long currentTimeMills;
	private String eventID;
	private String eventTag;
	private String eventTime;
	private String strategy;// 入库策略
	private int eventCount;
	private String netType;
	private Map<String, String> eventMap;
	private int pid;
	private int cid;
	private int shareto;
	private int actCode;
	private int actPosition;
	private String actOther;
	private long duration;
	/**
	 * Starts at FUNC_DEFAULT, which no case in run() handles, but every constructor overwrites it
	 * with its own funcID argument.
	 */
	private int funcID = FUNC_DEFAULT;

	/**
	 * Read only by the special-click case; it is a separate field from categoryId below, which
	 * only the download case reads, so the two must not be swapped.
	 */
	private String categoryID;
	private String desc;
	private String type;
	private String flag; // 标志位，用于KV事件设置

	private String productId;
	private String productDesc;
	private String sourceCode;
	private String sourceVersion;
	private String categoryId;
	private String visitTime;
	private int chargeType;
	private int clickIndex;

	public RecordThread(Context context, String className,
			long currentTimeMills, int funcID) {
		this.context = context;
		this.className = className;
		this.currentTimeMills = currentTimeMills;
		this.funcID = funcID;
	}

	/**
	 * Sets no duration, so a record built here and run as FUNC_ONEVENT, FUNC_ONEVENT_START or
	 * FUNC_ONEVENT_END passes a duration of 0 to the recorder.
	 */
	public RecordThread(Context context, String eventID, String eventTag,
			int eventCount, String netType, String eventTime, int funcID,
			String strategy) {
		this.context = context;
		this.eventID = eventID;
		this.eventTag = eventTag;
		this.eventCount = eventCount;
		this.netType = netType;
		this.eventTime = eventTime;
		this.funcID = funcID;
		this.strategy = strategy;
	}

	/**
	 * Same fields as the previous constructor plus duration, which the FUNC_ONEVENT,
	 * FUNC_ONEVENT_START and FUNC_ONEVENT_END cases pass on.
	 */
	public RecordThread(Context context, String eventID, String eventTag,
			int eventCount, String netType, String eventTime, long duration,
			int funcID, String strategy) {
		this.context = context;
		this.eventID = eventID;
		this.eventTag = eventTag;
		this.eventCount = eventCount;
		this.netType = netType;
		this.eventTime = eventTime;
		this.duration = duration;
		this.funcID = funcID;
		this.strategy = strategy;
	}

	/**
	 * Fills what the KV cases read: eventMap for FUNC_ONKVEVENT and FUNC_ONKVEVENT_START, and flag
	 * for the start and end cases; eventTag and eventCount stay null and 0.
	 */
	public RecordThread(Context context, String eventID,
			Map<String, String> eventMap, String netType, String eventTime,
			long duration, int funcID, String flag, String strategy) {
		this.context = context;
		this.eventID = eventID;
		this.eventMap = eventMap;
		this.netType = netType;
		this.eventTime = eventTime;
		this.duration = duration;
		this.funcID = funcID;
		this.flag = flag;
		this.strategy = strategy;
	}

	public RecordThread(Context context, int actCode, String eventTime,
			int funcID) {
		this.context = context;
		this.actCode = actCode;
		this.eventTime = eventTime;
		this.funcID = funcID;
	}

	public RecordThread(Context context, int actCode, int actPosition,
			String actOther, String eventTime, int funcID) {
		this.context = context;
		this.actCode = actCode;
		this.actPosition = actPosition;
		this.actOther = actOther;
		this.eventTime = eventTime;
		this.funcID = funcID;
	}

	/**
	 * Only eventTime is set, which is all the FUNC_APPSTART case reads.
	 */
	public RecordThread(Context context, String time, int funcID) {
		this.context = context;
		this.eventTime = time;
		this.funcID = funcID;
	}

	public RecordThread(Context context, int pid, int cid, int shareto,
			String time, int funcID) {
		this.context = context;
		this.pid = pid;
		this.cid = cid;
		this.shareto = shareto;
		this.eventTime = time;
		this.funcID = funcID;
	}

	public RecordThread(Context context, String categoryID, String desc,
			String type, String time, int funcID) {
		this.context = context;
		this.categoryID = categoryID;
		this.desc = desc;
		this.type = type;
		this.eventTime = time;
		this.funcID = funcID;
	}

	/**
	 * Here visitTime, not eventTime, holds the time, because the download case reads visitTime;
	 * eventTime stays null.
	 */
	public RecordThread(Context context, String productId,
			String productDesc, String sourceCode, String sourceVersion,
			String categoryId, int chargeType, int clickIndex,
			String visitTime, int funcID) {
		this.context = context;
		this.visitTime = visitTime;
		this.productId = productId;
		this.productDesc = productDesc;
		this.sourceCode = sourceCode;
		this.sourceVersion = sourceVersion;
		this.categoryId = categoryId;
		this.chargeType = chargeType;
		this.clickIndex = clickIndex;
		this.funcID = funcID;
	}

	@Override
	public void run() {
		// Exception, not Throwable, is caught, so an Error still ends the thread uncaught;
		// LogUtil.e prints only when its debug flag is on.
		try {
			switch (funcID) {
			case FUNC_ONRESUME:
				PageVisitAgent.recordResume(context, className, currentTimeMills);
				break;
			case FUNC_ONPAUSE:
				PageVisitAgent.recordPause(context, className, currentTimeMills);
				break;
			case FUNC_ONEVENT:
				OnEventAgent.recordEvent(context, eventID, eventTag, eventCount,
						netType, eventTime, duration, strategy);
				break;
			case FUNC_ONEVENT_START:
				OnEventAgent.recordEventStart(context, eventID, eventTag,
						netType, duration);
				break;
			case FUNC_ONEVENT_END:
				OnEventAgent.recordEventEnd(context, eventID, eventTag, netType, duration,
						strategy);
				break;
			case FUNC_ONKVEVENT:
				OnEventAgent.recordKVEvent(context, eventID, eventMap, netType,
						eventTime, duration, strategy);
				break;
			case FUNC_ONKVEVENT_START:
				OnEventAgent.recordKVEventStart(context, eventID, eventMap, netType,
						duration, flag);
				break;
			case FUNC_ONKVEVENT_END:
				OnEventAgent.recordKVEventEnd(context, eventID, duration, flag, strategy);
				break;
			case FUNC_APPSTART:
				AppStartAgent.recordEvent(context, eventTime);
				break;
			case FUNC_ACTION:
				UserActionAgent.recordEvent(context, actCode, eventTime);
				break;
			case FUNC_SHARED:
				SharedAgent.recordEvent(context, pid, cid, shareto, eventTime);
				break;
			case FUNC_SPECIALCLICK:
				SpecialClickAgent.recordEvent(context, categoryID, desc, type, eventTime);
				break;
			case FUNC_GAMECENTERCLICK:
				GameCenterClickAgent.recordEvent(context, actCode, actPosition,actOther, eventTime);
				break;
			case FUNC_DOWNLOAD:
				DownloadAgent.recordEvent(context, productId, productDesc, sourceCode, sourceVersion, categoryId, chargeType,clickIndex, visitTime);
				break;
			// FUNC_DEFAULT and any unknown code land here and record nothing.
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}
}
