/*
 * Shows the account login screen, which signs in either with a typed account and password or by
 * one-key visitor registration, and reports the outcome through mApiManager for mApiId. onCreate
 * reads the intent extras before setUpViews, which uses them to show a hint and prefill the last
 * account. Both login paths run network calls on mGCInternal's executor and store the result as
 * the current login through mAccountManager. They hand the outcome back through a handler from
 * MessageUtil.getCommonHandler, whose callbacks dismiss the loading view and then either report
 * code 1001 and finish or show a toast and keep the screen open.
 */
package com.nearme.gamecenter.open.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.framework.business.ReLoginBusiness;
import com.nearme.gamecenter.open.core.util.AnalyticUtil;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.view.InputBar;
import com.nearme.oauth.log.LogUtil;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.open.AccountAgent;
import com.nearme.oauth.provider.URLProvider;

/**
 * 游戏登录界面
 */
public class LoginActivity extends BaseActivity {

	// 显示登录错误时候的Hint
	public static final String EXTRA_CODE = "extra_code";
	// 最后用户名
	public static final String EXTRA_ACCOUNT = "extra_account";
	
	
	public static final String EXTRA_PHONE_NUMBER = "extra_phone_number";
	public static final String EXTRA_EMAIL = "extra_email";

	// 由EXTRA_CODE解析
	private int mExtraCode;
	// 由EXTRA_ACCOUNT解析
	private String mUserName;
	
	// 选择层-账户输入栏
	private InputBar mAccountEditText;
	// 选择层-密码输入栏
	private InputBar mPasswordEditText;

	// EventClick Listener
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		// One listener serves every clickable view that setUpViews registers; the clicked id is
		// compared with ids looked up by name, so a view matching none of them does nothing.
		@Override
		public void onClick(View v) {
			
			// The title text and the title icon both act as back, which also reports failure code
			// 1008 through onBackPressed.
			if (v.getId() == GetResource
					.getIdResource("account_title_bar_text")
					|| v.getId() == GetResource
							.getIdResource("account_title_bar_icon")) {
				//点击返回
				LoginActivity.this.onBackPressed();
				
			} else if (v.getId() == GetResource
					.getIdResource("account_login")) {
				//点击登录
				doXauth();
				
			} else if (v.getId() == GetResource
					.getIdResource("regist_new_account")) {
				//点击注册
				goRegWeb();
				
			} else if (v.getId() == GetResource
					.getIdResource("forget_password")) {
				//点击忘记密码
				goForgetPWDWeb();
				
			} else if (v.getId() == GetResource
					.getIdResource("regist_visitor")) {
				// 一键游客登陆
				tryVisitorReg();
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (GameCenterSettings.isOritationPort) {
			setContentView(GetResource.getLayoutResource("activity_acount_login"));
		} else {
			setContentView(GetResource.getLayoutResource("activity_acount_login"));
		}
		// initData must run before setUpViews, because setUpViews reads mExtraCode and mUserName.
		initData();
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setUpViews() {

		// 显示hint if has mExtraCode
		showHintByExtraCode();

		mAccountEditText = (InputBar) findViewById(GetResource
				.getIdResource("account_input_area"));
		mPasswordEditText = (InputBar) findViewById(GetResource
				.getIdResource("password_input_area"));
		
		// When an account name was passed in, it replaces the account field's text and focus moves
		// to the password field, so only the password needs typing.
		if(!TextUtils.isEmpty(mUserName)){
			mAccountEditText.mInputArea.setText("");
			mAccountEditText.mInputArea.append(mUserName); 
			mPasswordEditText.mInputArea.requestFocus();
		}
		
		findViewById(GetResource.getIdResource("account_login")).setOnClickListener(mClickListener);
		findViewById(GetResource.getIdResource("regist_new_account"))
				.setOnClickListener(mClickListener);
		findViewById(GetResource.getIdResource("regist_visitor")).setOnClickListener(mClickListener);
		findViewById(GetResource.getIdResource("forget_password"))
				.setOnClickListener(mClickListener);
		findViewById(
				GetResource.getIdResource("account_title_bar_text"))
				.setOnClickListener(mClickListener);
		findViewById(
				GetResource.getIdResource("account_title_bar_icon"))
				.setOnClickListener(mClickListener);
	}

	private void initData() {
		// 获取传入信息解析
		Intent intent = getIntent();
		if (intent != null) {
			// A missing code extra leaves 0, which reaches the default case in showHintByExtraCode
			// and hides the hint; a missing account leaves mUserName null, so nothing is
			// prefilled.
			mExtraCode =  intent.getIntExtra(EXTRA_CODE, 0);
			mUserName =  intent.getStringExtra(EXTRA_ACCOUNT); 
		}
	}

	/**
	 * 根据LOGIN时候的错误给对应的HINT
	 */
	private void showHintByExtraCode() {
		TextView pwdChangedHint = (TextView) findViewById(GetResource
				.getIdResource("account_pwd_has_changed_hint"));
		pwdChangedHint
				.setVisibility(View.VISIBLE);
		// The hint is made visible before the switch and hidden again only by the default case, so
		// any unlisted code, such as 0, leaves it gone; codes 1, 10003 and 10004 share the
		// nmgc_account_abnormal text.
		switch (mExtraCode) {
		case ReLoginBusiness.RESULT_TIME_OUT_CODE_2:
			pwdChangedHint
					.setText(GetResource
							.getStringResource("nmgc_login_on_different_devices"));
			break;

		case ReLoginBusiness.RESULT_TIME_OUT_CODE_0:
			pwdChangedHint
					.setText(GetResource
							.getStringResource("nmgc_thirty_days_not_login"));
			break;

		case ReLoginBusiness.RESULT_TIME_OUT_CODE_1:
			pwdChangedHint
					.setText(GetResource
							.getStringResource("nmgc_password_has_changed"));
			break;
		case ReLoginBusiness.RESULT_TIME_OUT_NOCODE:
		case ReLoginBusiness.RESULT_TIME_OUT_CODE_3:
		case ReLoginBusiness.RESULT_TIME_OUT_CODE_4:
			
			pwdChangedHint.setText(GetResource.getStringResource("nmgc_account_abnormal"));
			break;

		default:
			pwdChangedHint
					.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 打开GC注册界面
	 */
	private void goRegWeb() {
		// 打开注册web
		Intent it = new Intent(this, WebActivity.class);
		// Registration and forgot-password both open WebActivity with type 3 and differ only in
		// the url extra.
		it.putExtra("type", 3);
		it.putExtra("url", URLProvider.GC_WEB_REGPWD);
		startActivity(it);
	}

	/**
	 * 打开GC忘记密码界面
	 */
	private void goForgetPWDWeb() {
		// 打开忘记密码web
		Intent it = new Intent(this, WebActivity.class);
		it.putExtra("type", 3);
		it.putExtra("url", URLProvider.GC_WEB_FINDPWDCHOICE);
		startActivity(it);
	}

	private void doXauth() {
		final CharSequence accountName = mAccountEditText.getInputText();
		final CharSequence pwd = mPasswordEditText.getInputText();
		// An empty account or password shows a toast and returns before any loading view is shown
		// or any network call starts.
		if (accountName.length() == 0 || pwd.length() == 0) {
			Util.makeToast(
					getString(GetResource
							.getStringResource("nmgc_lg_empty_hint")),
					mContext);
			return;
		} else {

			showLoading(getString(GetResource
					.getStringResource("nmgc_global_islogin")));

			final Handler h = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {

				@Override
				public void onSuccess(Bundle data) {
					dismissLoading();
					// Success reports code 1001 with its text from Util.getStringByCode and closes
					// the screen; failure only shows a toast, leaving the screen open for another
					// try.
					mApiManager.triggerSuccess(mApiId,
							Util.getStringByCode(1001), 1001);
					LoginActivity.this.finish();
				}

				@Override
				public void onFailure(Bundle data) {
					dismissLoading();
					String message = data.getString("message");
					// When the worker put no message in the bundle, the generic retry text is
					// shown instead.
					if(TextUtils.isEmpty(message)){
						message = mContext
								.getString(GetResource
										.getStringResource("nmgc_global_loginretry"));
						Util.makeToast(message, mContext);
					}else {
						Util.makeToast(message, mContext);
					}
				}
			});
			Runnable th = new Runnable() {

				@Override
				public void run() {
					try {
						// Runs on the executor: exchanges account and password for a token,
						// fetches the user info with that token, and saves the built account as
						// the current login with its token key and secret and the
						// remember-password flag set.
						String accessToken = AccountAgent.getInstance()
								.getXauthAccessToken(mContext,
										accountName.toString(), pwd.toString());
						AccessToken at = new AccessToken(accessToken);
						String userString = AccountAgent.getInstance()
								.getGCUserInfo(mContext, at);
						// Any error while building or saving the account is wrapped in
						// NearMeException, so the single outer catch turns it into a failure
						// message.
						try {
							AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo(
									userString);
							accountInfo.setShowAccountName(accountName.toString());
							accountInfo.setTokenKey(at.getToken());
							accountInfo.setTokenSecret(at.getSecret());
							accountInfo.setNeedRemPwd(true);
							mAccountManager.setCurrentLoginAccount(
									accountInfo, true, true);
							MessageUtil.sendOkToHandler(h);
						} catch (Exception e) {
							throw new NearMeException(e);
						}
					} catch (NearMeException e) {
						e.printStackTrace();
						Bundle b = new Bundle();
						int code = Util.changeCauseToCode(e);
						String message;
						// For code 1006 the exception's own message is shown and its statusCode is
						// added to the bundle; every other code uses the fixed text
						// Util.getStringByCode gives for it.
						if (code == 1006) {
							message = e.getMessage();
							b.putString("statusCode", e.statusCode + "");
						} else {
							message = Util.getStringByCode(code);
						}
						b.putString("message", message);
						MessageUtil.sendFailToHandler(h, b);
					}

				}
			};
			mGCInternal.getExecutorService().execute(th);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The cancel is reported with code 1008 after the activity has started closing.
		mApiManager.triggerFailure(mApiId,
				Util.getStringByCode(1008), 1008);
	}
	
	private void tryVisitorReg(){
		// Without a valid IMEI the visitor path stops with a toast before the loading view is
		// shown.
		boolean validIMEI = checkImei();
		if(!validIMEI){
			Util.makeToast(getString(GetResource.getStringResource("nmgc_global_invalid_imei")), mContext);
			return;
		}
		
		final Handler visitorRegHandler = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {
			@Override
			public void onSuccess(Bundle data) {
				dismissLoading();

				mApiManager.triggerSuccess(mApiId,
						Util.getStringByCode(1001), 1001);
				LoginActivity.this.finish();
			}

			@Override
			public void onFailure(Bundle data) {
				dismissLoading();
				Util.makeToast(LoginActivity.this
						.getString(GetResource
								.getStringResource("nmgc_onekey_lg_error")),
						mContext);
			}
		});
		
		showLoading(getString(GetResource.getStringResource("nmgc_global_islogin")));
		// Records user action 1000100 as the visitor registration starts.
		AnalyticUtil.onUserAction(mContext, AnalyticUtil.A_VISITOR_BEGIN);
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					LogUtil.i("NearMeOauth", "##开始游客登录");
					String result = AccountAgent.getInstance()
							.visitorReg(mContext);
					// Same steps as the password login, but the token comes from visitorReg and no
					// display name is set; any exception, not only NearMeException, sends a
					// failure, which shows the one-key error toast.
					AccessToken at = new AccessToken(result);
					String gcUserInfo = AccountAgent.getInstance()
							.getGCUserInfo(mContext, at);
					AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo(
							gcUserInfo);
					accountInfo.setTokenKey(at.getToken());
					accountInfo.setTokenSecret(at.getSecret());
					
					accountInfo.setNeedRemPwd(true);
					mAccountManager.setCurrentLoginAccount(
							accountInfo, true, true);
					MessageUtil.sendOkToHandler(visitorRegHandler);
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
	
}
