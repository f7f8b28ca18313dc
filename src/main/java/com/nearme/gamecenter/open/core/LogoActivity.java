/*
 * Shows a full-screen logo and then decides how the game gets a logged-in account: an account
 * chooser, a silent token check on the only saved account, a login from an older stored uid or a
 * device uid, or one-key visitor registration. Startup is delayed one second through
 * startGetAccountHandler, and warningTestAppKey may hold it behind a warning dialog before
 * startGetAccount picks a path from the number of saved accounts. Every successful path ends in
 * triggerFinishOK, which may first show a once-a-day bind or complete-info prompt to visitor
 * accounts; failures end in triggerFailure, which finishes and reports the code.
 */
package com.nearme.gamecenter.open.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.framework.business.ReLoginBusiness;
import com.nearme.gamecenter.open.core.model.OrderedArgList;
import com.nearme.gamecenter.open.core.util.AnalyticUtil;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.LogUtil;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.open.AccountAgent;
import com.nearme.oauth.provider.URLProvider;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *         logo页显示和账户选择框逻辑
 */
public class LogoActivity extends BaseActivity {

	/**
	 * start 启动时  T_ : type
	 */
	public static final String T_NEED_ALWAYS_SHOW_ACCOUNT_DIA = "need_always_show_account_dia";

	/**
	 * Defaults to true, so the chooser appears even for a single saved account unless the start
	 * intent sets T_NEED_ALWAYS_SHOW_ACCOUNT_DIA to a string that Boolean.valueOf reads as false.
	 */
	private boolean mNeedAlwaysShowAccountDia = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (GameCenterSettings.isOritationPort) {
			setContentView(GetResource.getLayoutResource("nmgc_logo_all"));
		} else {
			setContentView(GetResource.getLayoutResource("nmgc_logo_all_land"));
		}

		show();
	}

	private Handler startGetAccountHandler = new Handler() {
		// dispatchMessage is overridden instead of handleMessage, so any message posted here,
		// whatever it holds, starts the test-key check.
		public void dispatchMessage(Message msg) {
			warningTestAppKey();
		}
	};

	private void show() {
		// Waits 1000 ms so the logo stays on screen before any account work starts.
		startGetAccountHandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * When the configured app_key still equals the placeholder text, account lookup waits until
	 * the warning dialog is dismissed; otherwise it starts at once.
	 */
	private void warningTestAppKey() {
		// 使用测试AppKey时提示替换为正式AppKey
		if (GCInternal.getInstance().getmGameCenterSettings().app_key
				.equals("YOUR_TEST_APP_KEY")) {

			Dialog dialog = new AlertDialog.Builder(this).setTitle("警告！！！！")
					.setMessage("您现在使用的是测试AppKey，请在提交上线前替换为正式AppKey，详情请查阅开发者手册。")
					.setNegativeButton("确定", null).create();
			try {
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						startGetAccount();
					}
				});
				dialog.show();
			} catch (Exception e) {
			}
		} else {
			startGetAccount();
		}
	}

	/**
	 * Counts back presses for onBackPressed; it is never reset, so the count lasts for the life of
	 * the activity.
	 */
	private AtomicInteger mBackPressCount = new AtomicInteger(0);

	/**
	 * 根据是否是单账号，显示确认框
	 */
	private void startGetAccount() {
		String data = getIntent().getStringExtra(
				T_NEED_ALWAYS_SHOW_ACCOUNT_DIA);
		if (data != null) {
			try {
				// Boolean.valueOf gives true only for "true" in any letter case, so any other
				// value, such as "yes", turns the always-show flag off.
				mNeedAlwaysShowAccountDia = Boolean.valueOf(data);
			} catch (Exception e) {
			}
		}
		// Zero saved accounts falls back to other login sources; more than one always shows the
		// chooser; exactly one lets the flag choose between the chooser and a silent token check.
		int accountCount = GCInternal.getInstance().doGetAccountCount();
		if (accountCount == 0) {
			// 本地没有账户
			tryGetAccountByGCAndUC();
		} else {
			if (accountCount == 1) {
				if (mNeedAlwaysShowAccountDia) {
					showAccountChoiceDia();
				} else {
					final AccountManager.AccountInfo accountInfo = mAccountManager
							.getLastLoginUser();
					Handler h = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {

						@Override
						public void onSuccess(Bundle data) {
							mAccountManager.setCurrentLoginAccount(accountInfo,
									true, true);
							triggerFinishOK();
						}

						@Override
						public void onFailure(Bundle data) {
							//拿不到token,则切换至账户选择
							mAccountManager.removeAccount(accountInfo.getUid());
							showAccountChoiceDia();
							
						}
					});
					// If the last user's token fails the check, that account is removed before the
					// chooser is shown, so a stale login is not kept.
					mAccountManager.checkToken(accountInfo, h);
					
				}
				
			} else {
				showAccountChoiceDia();
			}
		}
	}

	private void tryGetAccountByGCAndUC() {
		Handler gcHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				if (msg.getData() != null) {
					if (msg.getData().getBoolean("result_tag",
							false)) {
						triggerFinishOK();
					} else {
						oldOrUCOrVisitorReg();
					}
				} else {
					oldOrUCOrVisitorReg();
				}
			};
		};
		
		// 从游戏大厅获取登录信息当前已关闭
		boolean need = false;
		if (checkGCVersion() && need) {
			mAccountManager.getLoginInfoFromHall(gcHandler);
		} else {
			oldOrUCOrVisitorReg();
		}
	}

	private boolean checkGCVersion() {
		boolean isSupported = true;
		// 是否有GC
		String[] hallVersion = Util.getGameVersionName(
				LogoActivity.this,
				"com.nearme.gamecenter");
		// The array holds the version name then the version code; a missing package leaves the
		// name null, and a failed parse leaves the code -1. The hall counts as unsupported when
		// the name is null, or when it contains "1." and the code is below 200: name "1.5" with
		// code 150 is unsupported, while "3.0" with code 150 is supported.
		String hallVersionName = null;
		int hallVersionCode = -1;
		if (hallVersion != null) {
			try {
				hallVersionName = hallVersion[0];
				hallVersionCode = Integer.valueOf(hallVersion[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// GC版本检查是否安装，已安装是否支持
		if ((hallVersionName == null)
				|| (hallVersionName.contains("1.") && hallVersionCode < 200)) {
			isSupported = false;
		}
		return isSupported;
	}

	private void oldOrUCOrVisitorReg() {
		Handler ucHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				// Data carrying result_tag true ends in success; anything else, including a
				// missing flag, falls through to visitor registration.
				if (msg.getData() != null) {
					if (msg.getData().getBoolean(
							"result_tag", false)) {
						triggerFinishOK();
					} else {
						showInputNicknameOrNot(null);
					}

				} else {
					showInputNicknameOrNot(null);
				}
			};
		};
		// The uid from an older stored login is tried first; only when it is null is Util.getUid
		// used and the request marked as from UC, and with no uid at all the flow goes straight to
		// visitor registration.
		String uid = mAccountManager.getOldLoginPre();
		boolean isFromUC = false;
		if (uid == null) {
			isFromUC = true;
			uid = Util.getUid(mContext);
		}

		if (uid != null) {
			mAccountManager.getLoginFromUCOrOther(ucHandler, uid, isFromUC);
		} else {
			showInputNicknameOrNot(null);
		}
	}

	private void triggerFinishOK() {
		// Visitor accounts may get a prompt first: an exact VISITOR status gets the complete-info
		// dialog, any other status that passed the check gets the bind dialog; the right button
		// finishes with callbackOk, the left opens the matching web page without calling back.
		if (checkNeedForceBindDialog()) {
			AccountManager.AccountInfo currentLoginAccount = mAccountManager
					.getCurrentLoginAccount();
			if (currentLoginAccount.getStatus().equalsIgnoreCase("VISITOR")) {
				showForceCompleteDialog(
						new LeftRightListener() {
							@Override
							public void onRightClick() {
								finish();
								LogoActivity.this.callbackOk();
							}

							@Override
							public void onLeftClick() {
								finish();
								goCompleteWeb(LogoActivity.this);
							}
						});
			} else {
				showForceBindDialog(
						new LeftRightListener() {
							@Override
							public void onRightClick() {
								finish();
								LogoActivity.this.callbackOk();
							}

							@Override
							public void onLeftClick() {
								finish();
								goBindChoiceWeb(LogoActivity.this);
							}
						});
			}
		} else {
			finish();
			this.callbackOk();
		}
	}
	
	private void goBindChoiceWeb(Activity activity) {
		// 打开绑定Url
		Intent it = new Intent(activity, WebActivity.class);
		it.putExtra("type", 3);
		it.putExtra("url",
				URLProvider.GC_WEB_BINDCHOICE);
		// mApiId is passed on to WebActivity as the api_id extra.
		it.putExtra("api_id", mApiId);
		activity.startActivity(it);
	}
	
	private void goCompleteWeb(Activity activity) {
		Intent it = new Intent(activity, WebActivity.class);
		it.putExtra("type", 3);
		it.putExtra("url", URLProvider.GC_WEB_COMPETE_INFO);
		it.putExtra("api_id", mApiId);
		activity.startActivity(it);
	}
	
	private boolean checkNeedForceBindDialog() {
		boolean needBind = false;
		// Only a logged-in account whose status contains VISITOR qualifies, at most once per
		// calendar day, and it also needs at least 5 logins or the pre.need_show_bind flag. The
		// time is saved here, before any dialog is shown, which is what blocks a second prompt
		// that day.
		if (mAccountManager.isLogin()
				&& mAccountManager.getCurrentLoginAccount().getStatus()
						.contains("VISITOR")) {
			if (checkDailyShowBind()) {
				AccountManager.AccountInfo accountInfo = mAccountManager
						.getCurrentLoginAccount();
				if (accountInfo.getLoginTimes() >= 5) {
					saveDailyShowBind();
					needBind = true;
				} else if (mGCInternal.getSharedPreferences().getBoolean(
						"pre.need_show_bind", false)) {
					saveDailyShowBind();
					needBind = true;
				}
			}
		}

		return needBind;
	}

	private boolean checkDailyShowBind() {
		boolean shouldShow = true;
		SharedPreferences pre = mGCInternal.getSharedPreferences();
		long lastShowTime = pre.getLong(
				"pre.need_show_bind_daily", 0);
		// A stored 0 means no prompt has been shown yet; otherwise year, month and day are
		// compared in local time, so a prompt at 23:59 still allows another at 00:01 the next day.
		if (lastShowTime != 0) {
			Date lastShowDate = new Date(lastShowTime);
			Date now = new Date();
			// 同一天内只显示一次
			if (lastShowDate.getYear() == now.getYear()
					&& lastShowDate.getMonth() == now.getMonth()
					&& lastShowDate.getDate() == now.getDate()) {
				shouldShow = false;
			}
		}
		return shouldShow;
	}

	private void saveDailyShowBind() {
		SharedPreferences pre = mGCInternal.getSharedPreferences();
		SharedPreferences.Editor edit = pre.edit();
		edit.putLong("pre.need_show_bind_daily",
				System.currentTimeMillis());
		edit.commit();
	}

	private void triggerFailure(int code) {
		LogoActivity.this.finish();
		// The id comes from the start intent's api_id extra, defaulting to 0, not from mApiId.
		int apiId = LogoActivity.this.getIntent().getIntExtra(
				"api_id", 0);
		mApiManager.triggerFailure(apiId,
				Util.getStringByCode(code), code);
	}

	@Override
	public void onBackPressed() {
		// The first two back presses only show a waiting toast and bump the counter; the third
		// closes the screen and reports cancel code 1008.
		if (mBackPressCount.get() == 0) {
			Util.makeToast("亲，请稍等片刻~", this);
			mBackPressCount.incrementAndGet();
		} else if (mBackPressCount.get() == 1) {
			Util.makeToast("亲，您的网络不给力哦~", this);
			mBackPressCount.incrementAndGet();
		} else {
			super.onBackPressed();
			mApiManager.triggerFailure(mApiId,
					Util.getStringByCode(1008), 1008);
		}
	}

	private void showInputNicknameOrNot(String nickname) {
		// Without a valid IMEI, visitor registration is skipped: the user is sent to LoginActivity
		// with the same api_id and this screen finishes.
		boolean validIMEI = checkImei();
		if(!validIMEI){
			Util.makeToast(getString(GetResource.getStringResource("nmgc_global_invalid_imei")), mContext);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("api_id",
					LogoActivity.this.mApiId);
			LogoActivity.this.startActivity(intent);
			LogoActivity.this.finish();
			return;
		}
		
		
		final Handler visitorRegHandler = MessageUtil
				.getCommonHandler(new MessageUtil.CommonHDCallback() {
					@Override
					public void onSuccess(Bundle data) {
						// When has_reg is false, user action 1000101 is recorded before finishing;
						// a failure instead reports code 1003 through triggerFailure.
						if (data != null) {
							boolean hasReg = data.getBoolean("has_reg");
							if (hasReg == false) {
								// 统计一键游客注册
								AnalyticUtil.onUserAction(mContext, AnalyticUtil.A_VISITOR_SUCCESS);
							}
						}
						LogUtil.i("NearMeOauth", "##游客登录成功");
						triggerFinishOK();
					}

					@Override
					public void onFailure(Bundle bundle) {
						triggerFailure(1003);
					}
				});

		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					LogUtil.i("NearMeOauth", "##开始游客登录");
					String result = AccountAgent.getInstance().visitorReg(
							mContext);
					AccessToken at = new AccessToken(result);
					OrderedArgList oa = new OrderedArgList(result);
					// userExist is read from the same response the token was built from; only the
					// string "0" sets has_reg true, and any other or missing value leaves it
					// false.
					String hasRegTag = (String) oa.getmMapArgs().get("userExist");
					String gcUserInfo = AccountAgent.getInstance()
							.getGCUserInfo(mContext, at);
					AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo(
							gcUserInfo);
					accountInfo.setTokenKey(at.getToken());
					accountInfo.setTokenSecret(at.getSecret());
					mAccountManager.setCurrentLoginAccount(
							accountInfo, true, true);
					boolean hasReg = false;
					if("0".equals(hasRegTag)){
						hasReg = true;
					}
					Bundle b = new Bundle();
					b.putBoolean("has_reg", hasReg);
					MessageUtil.sendOkToHandler(visitorRegHandler, b);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("NearMeOauth",
							"##游客登录失败:" + e.getMessage());
					MessageUtil.sendFailToHandler(visitorRegHandler);
				}
			}
		};
		mGCInternal.getExecutorService().execute(r);
	}
	
	/**
	 * 在有账号信息的情况下，显示账号选择器
	 */
	private void showAccountChoiceDia() {
		// The chooser is run by ReLoginBusiness; its success ends in triggerFinishOK and its
		// failure passes its code to triggerFailure.
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void onSuccess(String content, int code) {
				triggerFinishOK();
			}
			@Override
			public void onFailure(String content, int code) {
				triggerFailure(code);
			}
		};
		ReLoginBusiness apiBusiness = new ReLoginBusiness(apiCallback, mApiManager, this);
		apiBusiness.setActivity(this);
		apiBusiness.setTitleRes(GetResource.getStringResource("choice_account"));
		apiBusiness.executeSelf();
	}

}
