/*
 * Tracks ApiBusiness calls that are still waiting for a result, keyed by their hashCode, and
 * delivers each result once to the caller's callback. A result can come straight from the
 * business, or from a launched Activity that holds only the id passed under TAG_API_ID. excuteApi
 * registers a call and runs it; the trigger methods deliver the result and unregister the call.
 */
package com.nearme.gamecenter.open.core.framework;

import com.nearme.gamecenter.open.core.framework.business.LoginBusiness;
import com.nearme.gamecenter.open.core.util.Logger;
import com.nearme.gamecenter.open.core.util.Util;

import java.util.HashMap;

public class ApiManager extends GCContextWrapper {


	/**
	 * The key is the business's hashCode, the same integer that subclasses put into Intents so
	 * launched screens can report back by id.
	 */
	private HashMap<Integer, ApiBusiness> mApiList = new HashMap<Integer, ApiBusiness>();

	public ApiManager(GCContext mGContext) {
		super(mGContext);
	}

	public static final String TAG_API_ID = "api_id";


	public void excuteApi(ApiBusiness apiBusiness){
		// Refuses to re-run an instance that is still pending, because its hashCode key would
		// clash with the live entry.
		if(mApiList.containsValue(apiBusiness)){
			throw new RuntimeException("apibusiness can not be the same object");
		}

		mApiList.put(apiBusiness.hashCode(), apiBusiness);
		// Exceptions from onExcute are logged and, while the call is still registered, reported
		// to the caller as 1004, which also unregisters the call.
		try{
			apiBusiness.onExcute();
		}catch(Exception e){
			Logger.error("Api call occur a error while executing : "+e.getMessage());
			e.printStackTrace();
			if(mApiList.containsValue(apiBusiness)){
				triggerFailure(apiBusiness, Util.getStringByCode(1004), 1004);
			}
		}
	}

	public void triggerSuccess(ApiBusiness apiBusiness, String content, int code){
		if(!mApiList.containsValue(apiBusiness)){
			throw new RuntimeException("api not exist while call back");
		}
		apiBusiness.mCallbackHelper.onSuccess(content, code);
		// After the caller's callback runs for a successful login, the welcome display is shown.
		if (apiBusiness instanceof LoginBusiness) {
			GCInternal.getInstance().showWelcome();
		}
		mApiList.remove(apiBusiness.hashCode());
	}

	public void triggerFailure(ApiBusiness apiBusiness, String content, int code){
		if(!mApiList.containsValue(apiBusiness)){
			throw new RuntimeException("api not exist while call back");
		}

		apiBusiness.mCallbackHelper.onFailure(content, code);
		mApiList.remove(apiBusiness.hashCode());
	}

	/**
	 * The id-based variants go through the business's own onFailure/onSuccess, which re-enters the
	 * instance-based trigger. An unknown or already finished id is ignored silently.
	 */
	public void triggerFailure(int id, String content, int code){

		ApiBusiness ap = mApiList.get(id);
		if(ap!=null){
			ap.onFailure(content, code);
		}
	}

	public void triggerSuccess(int id, String content, int code){

		ApiBusiness ap = mApiList.get(id);
		if(ap!=null){
			ap.onSuccess(content, code);
		}
	}


}
