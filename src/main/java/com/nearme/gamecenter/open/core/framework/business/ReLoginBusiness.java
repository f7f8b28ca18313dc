/*
 * Runs the re-login flow. onExcute fails with code 1003 when the network is down, opens
 * LoginActivity when no account is stored, and otherwise shows a SwitchAccountDialog listing the
 * stored accounts. When the user picks an account, its access token is checked on the GC context
 * executor, and the outcome is posted to a handler that updates the UI. Success makes that account
 * current and reports code 1001; a token-timeout failure removes the account and opens
 * LoginActivity with the result code. setActivity must be called before onExcute, since every
 * dialog and intent is built from that field.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.LoginActivity;
import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.framework.ApiBusiness;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.framework.NetUtil;
import com.nearme.gamecenter.open.core.framework.OrderedArgList;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.view.LoadingDialog;
import com.nearme.gamecenter.open.core.view.SwitchAccountDialog;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.open.AccountAgent;

/**
 * 游戏重新登录的业务 由于是整个应用层面，需要处理
 * 
 * 
 */
public class ReLoginBusiness extends ApiBusiness {

	/**
	 * Account service fetched from the GC context under "account_service"; it supplies the account
	 * list and sets or removes the current account.
	 */
	private com.nearme.gamecenter.open.core.account.AccountManager accountManager;

	/** token校验异常 网络错误 */
	public static final int RESULT_NET_ERROR = -1;

	/** token校验异常 成功 */
	public static final int RESULT_OK = 0;

	/** token校验异常 超时 */
	public static final int RESULT_TIME_OUT_NOCODE = 1;

	/** token校验异常 超时 */
	public static final int RESULT_TIME_OUT_CODE_0 = 10000;

	/** token校验异常 超时 */
	public static final int RESULT_TIME_OUT_CODE_1 = 10001;

	/** token校验异常 超时 */
	public static final int RESULT_TIME_OUT_CODE_2 = 10002;

	/** token校验异常 超时 */
	public static final int RESULT_TIME_OUT_CODE_3 = 10003;

	/** token校验异常 超时 */
	public static final int RESULT_TIME_OUT_CODE_4 = 10004;

	private Activity activity;

	private LoadingDialog mLoadingDialog;

	private SwitchAccountDialog switchAccountDialog;

	/**
	 * -1 is handed to SwitchAccountDialog when setTitleRes was never called.
	 */
	private int mTitleRes = -1;

	/**
	 * Outcome of the last token check, written on the executor thread and read by the handler's
	 * onFailure; it holds RESULT_NET_ERROR, RESULT_TIME_OUT_NOCODE or the errorType number parsed
	 * from the server reply, such as 10002.
	 */
	private int checkResult = RESULT_OK;

	private SwitchAccountDialog.SwitchCallback switchCallback = new SwitchAccountDialog.SwitchCallback() {

		@Override
		public void selected(final AccountManager.AccountInfo user) {
			// The loading dialog stays up until the handler hears back from the background token
			// check.
			showLoading();
			Handler h = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {

				@Override
				public void onSuccess(Bundle data) {
					dismissLoading();
					switchAccountDialog.dismiss();
					accountManager.setCurrentLoginAccount(user, true, true);
					ReLoginBusiness.this.onSuccess(Util.getStringByCode(1001), 1001);
				}

				@Override
				public void onFailure(Bundle data) {
					dismissLoading();
					Util.makeToast(getContext().getString(GetResource.getStringResource("nmgc_global_loginretry")), getContext());
					// On a network error the switch dialog stays open and the account is kept, so
					// the user can pick it again; any other failure drops the account, refreshes
					// the list and opens LoginActivity with the result code.
					if (checkResult != RESULT_NET_ERROR) {
						switchAccountDialog.dismiss();
						accountManager.removeAccount(user.getUid());
						switchAccountDialog.refresh(accountManager.getAllAccounts());
						goAccountCheck(checkResult, user.getUsername());
					}
				}
			});

			Runnable r = new Runnable() {

				@Override
				public void run() {
					try {
						// A normal return means the token is still valid.
						AccountAgent.getInstance().checkToken(getContext(), //
								new AccessToken(user.getAccessToken().getToken(), //
										user.getAccessToken().getSecret()));
						MessageUtil.sendOkToHandler(h);
					} catch (NearMeException e) {
						try {
							String result = e.result;
							OrderedArgList oa = new OrderedArgList(result);
							// errorCode is compared as text with CODE_TOKEN_OVERTIME, that is
							// "6001"; a reply with no errorCode throws here and lands in the outer
							// catch as a network error, and any other code counts as a valid
							// token.
							if (oa.getmMapArgs().get("errorCode").equals(Configuration.CODE_TOKEN_OVERTIME + "")) {
								if (oa.getmMapArgs().containsKey("errorType")) {
									// errorType arrives as a string such as "10003" and is stored
									// as that number; a non-numeric value throws and is treated as
									// a network error.
									checkResult = Integer.valueOf((String) oa.getmMapArgs().get("errorType"));
								} else {
									checkResult = RESULT_TIME_OUT_NOCODE;
								}
								MessageUtil.sendFailToHandler(h);
							} else {
								MessageUtil.sendOkToHandler(h);
							}
						} catch (Exception e1) {
							checkResult = RESULT_NET_ERROR;
							MessageUtil.sendFailToHandler(h);
						}
					}
				}
			};
			// Runs the blocking check off the UI thread; its result comes back only through h.
			getGCContext().getExecutorService().execute(r);
		}

		@Override
		public void onBackPressed() {
			// Backing out of the dialog ends the business with failure code 1008.
			ReLoginBusiness.this.onFailure(Util.getStringByCode(1008), 1008);
		}

		@Override
		public void newAccount() {
			goNewAccount();
		}
	};

	public ReLoginBusiness(ApiCallback mCallbackHelper, ApiManager manager, Activity activity) {
		super(mCallbackHelper, manager, activity);
		accountManager = (com.nearme.gamecenter.open.core.account.AccountManager) getGCContext()
				.getService("account_service");
	}

	/**
	 * 重登
	 */
	@Override
	public void onExcute() {

		if (!NetUtil.isNetWorkOk(getContext())) {
			onFailure(getContext().getString(GetResource.getStringResource("nmgc_global_networkerror")), 1003);
		} else {
			// With no stored accounts there is nothing to list, so the login screen opens
			// directly.
			if (GCInternal.getInstance().doGetAccountCount() == 0) {
				goNewAccount();
			} else {
				showAccountListDialog();
			}
		}
	}

	private void goNewAccount() {
		// Closes the switch dialog if one is showing, because this path is also reached from that
		// dialog's new-account button.
		if (switchAccountDialog != null) {
			switchAccountDialog.dismiss();
		}
		Intent it = new Intent(activity, LoginActivity.class);
		it.putExtra("api_id", hashCode());
		activity.startActivity(it);
	}

	/**
	 * 使用accessToken校验异常，跳转到对应提示信息的账号登陆页面
	 * 
	 * @param check
	 *            校验结果码
	 * @param userName
	 *            帐号名称
	 */
	private void goAccountCheck(int check, String userName) {
		Intent it = new Intent(activity, LoginActivity.class);
		// extra_code carries the check result and extra_account the account name, so the login
		// screen can show the message that matches that account.
		it.putExtra("extra_code", check);
		it.putExtra("extra_account", userName);
		it.putExtra("api_id", hashCode());
		activity.startActivity(it);
	}

	/**
	 * 显示切换帐号的窗体
	 */
	private void showAccountListDialog() {
		try {
			switchAccountDialog = new SwitchAccountDialog(activity, accountManager.getAllAccounts(),
					mTitleRes);
			switchAccountDialog.setmSwitchCallback(switchCallback);
			switchAccountDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置当前的Activity作为处理相关任务的基础
	 * 
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Creates one non-cancelable dialog on first use and reuses it afterwards, so the user cannot
	 * close it while a token check runs.
	 */
	protected void showLoading() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(activity);
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.show();
		} else {
			mLoadingDialog.show();
		}
	}

	/**
	 * Exceptions from dismiss are ignored so the callback steps after it still run.
	 */
	protected void dismissLoading() {
		if (mLoadingDialog != null) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置标题,
	 * 
	 * @param res
	 *            title内容的资源id
	 */
	public void setTitleRes(int res) {
		mTitleRes = res;

	}

}
