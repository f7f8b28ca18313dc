/*
 * Base class for one asynchronous API call. A subclass does its work in onExcute, and its
 * onSuccess/onFailure pass the result to the shared ApiManager. The manager finds the registered
 * call, forwards the result to the caller's callback and unregisters the call. Start calls through
 * executeSelf so the call is registered before onExcute runs; a result for an unregistered call
 * throws a RuntimeException.
 */
package com.nearme.gamecenter.open.core.framework;

import android.app.Activity;
import android.content.Context;

import com.nearme.gamecenter.open.api.ApiCallback;

import java.util.Map;

public abstract class ApiBusiness implements ApiCallback {
    protected ApiManager mApiManager;

    protected ApiCallback mCallbackHelper;
    protected Activity mActivity;

    /**
     * Optional extra key/value pairs. LoginBusiness copies each one into the Intent it launches as
     * a string extra.
     */
    protected Map<String,String> mDeliverData;

    public ApiBusiness(ApiCallback callback, ApiManager manager, Activity activity) {
        super();
        this.mCallbackHelper = callback;
        this.mApiManager = manager;
        mActivity = activity;
    }
    @Override
    public void onSuccess(String content, int code) {
        mApiManager.triggerSuccess(this, content, code);
    }
    @Override
    public void onFailure(String content, int code) {
        mApiManager.triggerFailure(this, content, code);
    }

    protected GCContext getGCContext() {
        return mApiManager.getGCContext();
    }

    protected Context getContext() {
        return mApiManager.getGCContext().getAndroidContext();
    }

    public abstract void onExcute();

    public final void executeSelf(){
        mApiManager.excuteApi(this);
    }
    public void setDeliverData(Map<String, String> mDeliverData) {
        this.mDeliverData = mDeliverData;
    }
}
