/*
 * Template for network-backed API calls. onExcute runs onBeforeRun on the calling thread, then
 * runs onRun and onAfterRun on the context's executor. It then posts the resulting Bundle to a
 * Handler, so onHandleResult runs on the thread that called onExcute. Results travel in Bundles
 * tagged success or failure, with an error code on failure. onCommonBefore supplies the usual
 * precondition checks, and getAccessToken builds the token from the account service.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.framework.ApiBusiness;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.NetUtil;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.oauth.model.AccessToken;

import java.util.concurrent.ExecutorService;

/**
 * 调用顺序：
 * 1，onBeforeRun     在调用线程中执行，返回false时不再继续
 * 2，onRun           在后台线程中执行，返回结果Bundle
 * 3，onAfterRun      在后台线程中onRun之后执行
 * 4，onHandleResult  在Handler所在线程中处理onRun的结果
 */
public abstract class HttpRequestBusiness extends ApiBusiness {

	public HttpRequestBusiness(ApiCallback callback, ApiManager mApiManager,
			Activity activity) {
		super(callback, mApiManager, activity);
	}

	protected static final String RESULT_TAG = "result";
	protected static final String RESULT_ERROR_CODE = "error_code";
	protected static final String RESULT_VALUE_FAILURE = "failure";
	protected static final String RESULT_VALUE_SUCCESS = "success";

	/**
	 * 进行必要初始化工作
	 * return true 资源可用，启动run，结束run之后回调onhandleresult
	 * return false 资源不可用，不再启动run
	 */
	protected abstract boolean onBeforeRun();
	protected abstract Bundle onRun();
	protected void onAfterRun(){}
	protected abstract void onHandleResult(Bundle b);
	
	protected Bundle mRequestInfo; 
	
	/**
	 * The checks run in order: callback, login, network. The first one that fails reports through
	 * onFailure with code 1006, 1002 or 1003 and returns false, so onRun never starts.
	 */
	final protected boolean onCommonBefore(){
		if (mCallbackHelper == null) {
			onFailure("callback can not be null !",1006);
			return false;
		}
		
		AccountManager accountManager = (AccountManager) getGCContext().getService("account_service");
		if (!accountManager.isLogin()) {
			onFailure(getContext().getString(GetResource.getStringResource("nmgc_global_errorstring_notlogin")),1002);
			return false;
		}
		if(!NetUtil.isNetWorkOk(getContext())){
			onFailure(getContext().getString(GetResource.getStringResource("nmgc_global_networkerror")), 1003);
			return false;
		}

		return true;
	}
	
	@Override
	final public void onExcute() {
		// Thrown before any work, so a missing callback fails at once in the caller rather than
		// when a result is delivered.
		if (mCallbackHelper == null) {
			throw new RuntimeException("ApiCallback can not be null");
		}
		if(onBeforeRun()){
			// The no-argument Handler binds to the calling thread's Looper, so onExcute must be
			// called from a thread that has a Looper. dispatchMessage is overridden so every
			// message goes straight to onHandleResult.
			Handler handler = new Handler() {
            	public void dispatchMessage(Message msg) {
            		onHandleResult(msg.getData());
            	}
			};
			Runnable runnable = new Runnable() {
				public void run() {
					// onRun should return a bundle built by getOKBundle or getFailureBundle,
					// because onHandleResult implementations check it with isBundleOk.
					Bundle b = onRun();
			        onAfterRun();
			        
		        	Message message = handler.obtainMessage();   
		        	message.setData(b);  
		        	message.sendToTarget(); 
				}
			};
			// The executor is shared through the context, so several calls can run their onRun at
			// the same time.
			ExecutorService fixedThreadPool = getGCContext().getExecutorService(); 
			fixedThreadPool.execute(runnable); 
		}
		
		
	}
	
	public HttpRequestBusiness setRequestInfo(Bundle b){
		this.mRequestInfo = b;
		return this;
	}
	


	protected Bundle getOKBundle(){
		Bundle b = new Bundle();
		b.putString(RESULT_TAG, RESULT_VALUE_SUCCESS);
		return b;
	}
	protected Bundle getFailureBundle(int error_code){
		Bundle b = new Bundle();
		b.putString(RESULT_TAG, RESULT_VALUE_FAILURE);
		b.putInt(RESULT_ERROR_CODE, error_code);
		return b;
	}
	
	/**
	 * Returns null when the account service has no request token or the AccessToken constructor
	 * throws, so callers can pass a null token on to AccountAgent.
	 */
	protected final AccessToken getAccessToken() {
		AccountManager accountManager = (AccountManager) getGCContext().getService("account_service");
		String at = accountManager.getRequestTokenString();
		AccessToken accessToken = null;
		if(!TextUtils.isEmpty(at)){
			try{
				accessToken = new AccessToken(at);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return accessToken;
	}
	
	/**
	 * 前一个线程的执行结果是否为ok
	 */
	protected boolean isBundleOk(Bundle b){
		// Throws NullPointerException when the result tag is missing, so only bundles from
		// getOKBundle or getFailureBundle may be passed here.
		return b.getString(RESULT_TAG).equals(RESULT_VALUE_SUCCESS);
	}

	
}
