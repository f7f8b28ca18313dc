/*
 * Owns one non-cancelable loading dialog for the SDK. Each show call builds a fresh dialog only
 * when none is visible, and dismiss closes whichever dialog was created last. Exceptions from
 * showing or dismissing are swallowed.
 */
package com.nearme.gamecenter.open.core.framework;

import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.view.LoadingDialog;

public class ViewManager extends GCContextWrapper {
	/**
	 * Holds the most recently created dialog. It stays non-null after dismissal, which is why the
	 * show methods also check isShowing.
	 */
	private LoadingDialog mCurCommonLoadingDialog;

	public ViewManager(GCContext mGContext) {
		super(mGContext);
	}

	private LoadingDialog getCommonLoadingDialog(){
		// The text comes from the string resource named nmgc_global_handing.
		mCurCommonLoadingDialog = new LoadingDialog(getGCContext().getAndroidContext(), getContext().getString(GetResource.getStringResource("nmgc_global_handing")));
		mCurCommonLoadingDialog.setCancelable(false);
		return mCurCommonLoadingDialog;
	}
	private LoadingDialog getCommonLoadingDialog(String content){
		mCurCommonLoadingDialog = new LoadingDialog(getContext(), content);
		mCurCommonLoadingDialog.setCancelable(false);
		return mCurCommonLoadingDialog;
	}

	/**
	 * @discription 显示默认的loading提示框
	 */
	public void showCommonLoading(){
		// A second show call while a dialog is visible does nothing, so the visible text is not
		// replaced.
		if(mCurCommonLoadingDialog==null||!mCurCommonLoadingDialog.isShowing()){
			try{
				getCommonLoadingDialog().show();
			}catch(Exception e){ }
		}

	}
	/**
	 * @discription 显示loading-dialog 可指定加载文字
	 */
	public void showCommonLoading(String content){
		if(mCurCommonLoadingDialog==null||!mCurCommonLoadingDialog.isShowing()){
			try{
				getCommonLoadingDialog(content).show();
			}catch(Exception e){ }
		}

	}
	/**
	 * @discription 关闭loading-dialog
	 */
	public void dismissCommonLoading(){
		if(mCurCommonLoadingDialog!=null){
			try{
				mCurCommonLoadingDialog.dismiss();
			}catch(Exception e){  }
		}
	}
}
