/*
 * Acts as the single entry point of the game center SDK. The static init stores the shared Context
 * and builds one instance, whose constructor copies app key, secret and debug flags into library
 * statics, creates the account, API, view and download services, then fetches the app code or
 * checks for upgrades. The public do* methods each wrap one business object around the shared
 * ApiManager. The floating web view and the sprite are shown as top-level windows. Download
 * callbacks are mirrored into ongoing notifications, keyed by package name through gameMaps and
 * mNotifications. init must run before getInstance.
 */
package com.nearme.gamecenter.open.core.framework;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.nearme.gamecenter.download.DownloadInterface;
import com.nearme.gamecenter.download.DownloadManager;
import com.nearme.gamecenter.download.SimpleDownloadManager;
import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.FixedPayInfo;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.api.PayInfo;
import com.nearme.gamecenter.open.api.RatePayInfo;
import com.nearme.gamecenter.open.core.ActiveDetailActivity;
import com.nearme.gamecenter.open.core.WebActivity;
import com.nearme.gamecenter.open.core.WebViewBarActivity;
import com.nearme.gamecenter.open.core.framework.business.FixedKebiPayment;
import com.nearme.gamecenter.open.core.framework.business.GetBalanceBusiness;
import com.nearme.gamecenter.open.core.framework.business.GetNDouBusiness;
import com.nearme.gamecenter.open.core.framework.business.GetUserInfoBusiness;
import com.nearme.gamecenter.open.core.framework.business.KebiChargeBusiness;
import com.nearme.gamecenter.open.core.framework.business.LoginBusiness;
import com.nearme.gamecenter.open.core.framework.business.NDOUPaymentBusiness;
import com.nearme.gamecenter.open.core.framework.business.NormalKebiPayment;
import com.nearme.gamecenter.open.core.framework.business.RateKebiPayment;
import com.nearme.gamecenter.open.core.framework.business.ReLoginBusiness;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.model.FullLoader;
import com.nearme.gamecenter.open.core.model.Game;
import com.nearme.gamecenter.open.core.smallboy.FloatWebView;
import com.nearme.gamecenter.open.core.smallboy.IBoy;
import com.nearme.gamecenter.open.core.smallboy.IBoyAction;
import com.nearme.gamecenter.open.core.smallboy.SmallBoyManager;
import com.nearme.gamecenter.open.core.smallboy.ViewUtil;
import com.nearme.gamecenter.open.core.util.AnalyticUtil;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.view.WebViewDialog;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.gamecenter.webview.NMChromeClient;
import com.nearme.gamecenter.webview.NMWebViewClient;
import com.nearme.oauth.log.LogUtil;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.NDouProductInfo;
import com.nearme.oauth.open.AccountAgent;
import com.nearme.oauth.provider.URLProvider;
import com.nearme.oauth.util.Constants;
import com.oppo.statistics.open.MobileClickAgent;
import com.oppo.upgrade.main.CheckUpgrade;
import com.oppo.upgrade.model.ForceUpgradeCancelCallBack;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GCInternal extends GCContext {
	private ViewManager mViewManager;
	private ApiManager mApiManager;
	private com.nearme.gamecenter.open.core.account.AccountManager mAccountManager;
	/**
	 * Shared by every caller and background runnable for resources, windows, toasts, notifications
	 * and preferences; volatile so executor threads see the latest value set by init or
	 * setmCurrentContext.
	 */
	public volatile static Context mCurrentContext;
	private GameCenterSettings mGameCenterSettings;
	private String mPackageName = null;
	private NMWebViewClient mNMWebViewClient = null;
	private NMActionHandler mActionHandler = null;
	/**
	 * Set in showWelcome right after onFirstNotice is scheduled, so the notice request is made at
	 * most once per instance even if it fails.
	 */
	private volatile boolean hasGetNotice = false;
	private static  volatile GCInternal sInstance = null;
	/**
	 * Package-name key to the notification whose RemoteViews progress updates rewrite; filled by
	 * notifyDownloading and emptied on finish or failure.
	 */
	private Map<String,Notification> mNotifications = new HashMap<String, Notification>();
	private NotificationManager mNotificationManager;
	/**
	 * Games that currently have a download notification, keyed by packageName; callbacks for keys
	 * not in this map are ignored.
	 */
	private Map<String,Game> gameMaps = new HashMap<String, Game>();

	/**
	 * Registered in initService; turns download manager callbacks into notification updates for
	 * tracked games.
	 */
	private DownloadInterface mDownloadListener = new DownloadInterface() {
		

		@Override
		public void onUpdateProgress(String key, double added, double downloaded, double total) {
			// Percent is (int)(downloaded/total*100), e.g. 2.5 of 10 gives 25, which sets the bar
			// to 25 of 100 and the text to "25%"; any exception from the update is caught here so
			// it never reaches the download manager.
			try {
			if(gameMaps.containsKey(key)) {
			Notification notification = mNotifications.get(key);
			  notification.contentView.setProgressBar(
					  GetResource.getIdResource("nmgc_notify_progress"), 100, (int)(downloaded/total*100),
                  false);
			  notification.contentView.setTextViewText(GetResource.getIdResource("nmgc_notify_text_percent")
					  , ((int)(downloaded/total*100)) + "%");
			  mNotificationManager.notify(gameMaps.get(key).id, notification);
			}
			} catch(Exception e) {
				
			}
			
		}

	

		@Override
		public void onStatusChanged(String key, int status) {
			if(gameMaps.containsKey(key)) {
				// Only the finished status, matched by ordinal against the int status, clears
				// state; cancel reads the game id before the game is removed from gameMaps.
				if(DownloadManager.DownloadStatus.DOWNLOAD_STATUS_FINISHED.ordinal() == status) {
					mNotifications.remove(key);
					mNotificationManager.cancel(gameMaps.get(key).id);
					gameMaps.remove(key);
				}
			}
			
		}

		@Override
		public void onStatusCountChanged(int num) {
			
		}

		

		@Override
		public void onFailure(String key, Exception exception) {
			com.nearme.gamecenter.open.core.util.Util.dout("download failure : " + exception.toString());
			if(gameMaps.containsKey(key)) {
				    mNotifications.remove(key);
					mNotificationManager.cancel(gameMaps.get(key).id);
					gameMaps.remove(key);
			}
			
		}

	};
	
	
	/**
	 * Throws rather than creating lazily because only init supplies the settings and Context the
	 * constructor needs.
	 */
	public static synchronized GCInternal getInstance() {
		if(sInstance == null) {
			throw new RuntimeException("GameCenterSDK must be init before call getInstance");
		}
		return sInstance;
	}
	
	/**
	 * The Context is stored before construction because the constructor reads mCurrentContext; a
	 * repeat call only replaces the Context and keeps the first settings.
	 */
	public static void init(GameCenterSettings gameCenterSettings, Context mCurrentContext) {
		GCInternal.mCurrentContext = mCurrentContext;
		if(sInstance == null) {
			synchronized (GCInternal.class) {
				sInstance = new GCInternal(
						gameCenterSettings);
			}
		}
		
	}
	
	/**
	 * Replaces the Context used for top windows, toasts and preferences, for example when the game
	 * moves to another Activity.
	 */
	public static void setmCurrentContext(Context mCurrentContext) {
		GCInternal.mCurrentContext = mCurrentContext;
	}
	
	/**
	 * Order matters: statics and debug flags first, then URLProvider.init, then initService,
	 * because tryGetAppCodeAndCheckUpgrade may call appStart, which reads mAccountManager.
	 */
	private GCInternal(GameCenterSettings gameCenterSettings) {
		if(gameCenterSettings == null)
			throw new RuntimeException("GameCenterSettings can not be null!");
		this.mGameCenterSettings = gameCenterSettings;
		mPackageName = mCurrentContext.getPackageName();
		// App code is fixed at 1001; key and secret are copied into static fields read by the
		// oauth and web action layers.
		com.nearme.oauth.util.Constants.APP_CODE = 1001;
		com.nearme.oauth.util.Constants.APP_KEY = mGameCenterSettings.app_key;
		com.nearme.oauth.util.Constants.APP_SECRET = mGameCenterSettings.app_secret;
		NMActionHandler.APP_KEY = mGameCenterSettings.app_key;
		NMActionHandler.VERSION_CODE = Configuration.SDK_VERSION_CODE;
		if(mCurrentContext != null) {
			MobileClickAgent.uploadAll(mCurrentContext);
		}
		// The debug flags of both the oauth and wappay libraries follow the single static
		// isDebugModel switch.
		if(GameCenterSettings.isDebugModel) {
			com.nearme.oauth.util.Constants.DEBUG = true;
			com.nearme.wappay.util.Constants.Debug = true;
		} else {
			com.nearme.oauth.util.Constants.DEBUG = false;
			com.nearme.wappay.util.Constants.Debug = false;
		}
		
		URLProvider.init();
		
		initService();
		
		// True so the app-start statistic is recorded whether the code is read from preferences or
		// fetched.
		tryGetAppCodeAndCheckUpgrade(true);
		GetResource.PLUGIN_PACKAGE_NAME = mCurrentContext.getPackageName();
	}

	@Override
	public SharedPreferences getSharedPreferences() {
		return  getAndroidContext() != null ? getAndroidContext().getSharedPreferences("com.nearme.gamecenter.open" , Context.MODE_PRIVATE) :null;	
	}
	/**
	 * commit writes synchronously; without a Context the value is silently not stored.
	 */
	private void saveStringPreByTag(String tag,String data) {
		SharedPreferences sp = getSharedPreferences();
 	    if(sp != null) {
 	       SharedPreferences.Editor ed = sp.edit();
 	       ed.putString(tag, data);
 	       ed.commit();
 	    }	
	}
	/**
	 * Returns null both when the tag was never saved and when there is no Context.
	 */
	public String getStringPreByTag(String tag) {
		 SharedPreferences sp = getSharedPreferences();
   	     if(sp != null) {
   	       return sp.getString(tag, null);
   	     }	else {
   	    	return null;
   	     }
	}
	private void removePreByTag(String tag) {
		SharedPreferences sp = getSharedPreferences();
	    if(sp != null) {
	       SharedPreferences.Editor ed = sp.edit();
	       ed.remove(tag);
	       ed.commit();
	    }
	}
	
	public void removeUCTiemOutTag() {
		removePreByTag("open.uc_token_timeout");
	}

	/**
	 * Each do* method builds a fresh business object per call around the shared ApiManager and
	 * runs it with executeSelf; nothing is kept on this instance.
	 */
	public void doNewGetBalance(ApiCallback callback,Activity activity) {
		ApiBusiness mApiBusiness = new GetBalanceBusiness(callback, mApiManager, activity);
		mApiBusiness.executeSelf();
	}

	public void doGetNDou(ApiCallback callback, Activity activity) {
		ApiBusiness apiBusiness = new GetNDouBusiness(callback, mApiManager, activity);
		apiBusiness.executeSelf();
	}

	public void doNewGetUesrInfo(ApiCallback callback, Activity activity) {
		ApiBusiness apiBusiness = new GetUserInfoBusiness(callback, mApiManager, activity);
		apiBusiness.executeSelf();
	}

	public void doNewLogin(ApiCallback callback, Activity activity) {
		ApiBusiness newBusiness = new LoginBusiness(callback, mApiManager, activity);
		newBusiness.executeSelf();
	}

	/**
	 * Same as doNewLogin but delivers need_always_show_account_dia=false to the login business as
	 * deliver data.
	 */
	public void doAutoLogin(ApiCallback callback, Activity activity) {
		ApiBusiness newBusiness = new LoginBusiness(callback, mApiManager, activity);
		Map<String,String> data = new HashMap<String,String>();
		data.put("need_always_show_account_dia", "false");
		newBusiness.setDeliverData(data);
		newBusiness.executeSelf();
	}


	/**
	 * Reads the millisecond string saved by onFirstNotice and compares year, month and day in
	 * local time, so a notice shown at 23:59 allows another at 00:01; with no saved value the
	 * notice is shown.
	 */
	private boolean needShowDailyNotice() {
		boolean needShow = true;
		String lastString = getStringPreByTag("open.daily_notice");
		if(lastString != null) {
			long lastLong = Long.parseLong(lastString);
		    Date lastDate = new Date(lastLong);
		    Date now = new Date();
		    if(lastDate.getYear() == now.getYear() && lastDate.getMonth() == now.getMonth() && lastDate.getDate() == now.getDate()) {
		       needShow = false;
		    } 
		}
		return needShow;
	}
	
	/**
	 * A runnable on the shared executor asks the notice endpoint with the current request token
	 * and reports through a MessageUtil handler; on success the floating web view is shown and the
	 * time saved, so a second success the same day shows nothing.
	 */
	private void onFirstNotice() {
		final Handler handler = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {
			@Override
			public void onSuccess(Bundle data) {
				if(needShowDailyNotice()) {
					showTopWebView(null);
					saveStringPreByTag("open.daily_notice", System.currentTimeMillis() + "");
				}
			}
			@Override
			public void onFailure(Bundle data) {
				
			}			
		});
		Runnable th = new Runnable() {
				@Override
				public void run() {
					try {
						String data = AccountAgent.getInstance().getNotice(mCurrentContext, new com.nearme.oauth.model.AccessToken(mAccountManager.getRequestTokenString()), Configuration.SDK_VERSION_CODE);
						JSONObject jsonObject = new JSONObject(data);
						// Success needs both fields to equal the strings "1001" and "1"; any other
						// reply or any exception goes to onFailure, which does nothing.
						if (jsonObject.get("resultCode").equals("1001") && jsonObject.get("result").equals("1")) {
							MessageUtil.sendOkToHandler(handler);
						} else {
							MessageUtil.sendFailToHandler(handler);
						}	
					} catch (Exception e) {
						MessageUtil.sendFailToHandler(handler);
					}	
				}				
			};
		getExecutorService().execute(th);
	}
	

	public void doPaymentForNDOU(ApiCallback callback, NDouProductInfo productInfo, Activity activity) {
		NDOUPaymentBusiness paymentBusiness = new NDOUPaymentBusiness(callback, mApiManager, activity);
		// setProductInfo returns the business, so configuration and execution chain in one
		// statement.
		paymentBusiness.setProductInfo(productInfo).executeSelf();
	}

	public void doNormalKebiPayment(ApiCallback callback, PayInfo payInfo, Activity activity) {
		NormalKebiPayment nkp = new NormalKebiPayment(callback, mApiManager, payInfo, activity);
		nkp.executeSelf();
	}
	
	public void doRateKebiPayment(ApiCallback callback, RatePayInfo payInfo, Activity activity) {
		RateKebiPayment rkp = new RateKebiPayment(callback, mApiManager, payInfo, activity);
		rkp.executeSelf();
	}
	
	public void doFixedKebiPayment(ApiCallback callback, FixedPayInfo payInfo , Activity activity) {
		FixedKebiPayment fkp = new FixedKebiPayment(callback, mApiManager, payInfo, activity);
		fkp.executeSelf();
	}

	public void doReLogin(ApiCallback callback, Activity activity) {
		ReLoginBusiness reLoginBusiness = new ReLoginBusiness(callback, mApiManager, activity);
		// The activity is given both to the constructor and through setActivity.
		reLoginBusiness.setActivity(activity);
		reLoginBusiness.executeSelf();
	}

	public int doGetAccountCount() {
		List<AccountManager.AccountInfo> accountList = mAccountManager.getAllAccounts();
		
		// A null account list counts as zero accounts.
		return  accountList == null ? 0 : accountList.size();
	}

	/**
	 * Toasts and stops when not logged in; otherwise opens WebActivity with type 1 through
	 * goToGames, which checks login again.
	 */
	public void doShowForum(Activity activity) {
		if(!mAccountManager.isLogin()) {
			com.nearme.gamecenter.open.core.util.Util.makeToast(mCurrentContext.getString(GetResource.getStringResource("nmgc_not_login")), mCurrentContext);
			return;
		}
		goToGames(activity);
	}
	
	public void doShowKebiCharge(Activity activity,ApiCallback callback) {
		KebiChargeBusiness kebiChargeBusiness = new KebiChargeBusiness(callback, mApiManager, activity);
		kebiChargeBusiness.executeSelf();
	}


	
	/**
	 * Opens the floating web view over the caller's activity after the login check.
	 */
	public void doShowGameCenter(Activity activity) {
					if(!mAccountManager.isLogin()) {
						com.nearme.gamecenter.open.core.util.Util.makeToast(mCurrentContext.getString(GetResource.getStringResource("nmgc_not_login")), mCurrentContext);
						return;
					}
					
					showTopWebView(activity);
	}
	
	
	 /**
	  * The manager is created on the first doShowSprite and reused; the action is rebuilt on every
	  * call.
	  */
	 private IBoyAction mDefaultBoyAction;
	private SmallBoyManager smallBoyManager;
	
	 /**
	  * A new action is built each call so its click handler captures the latest activity; both
	  * branches call showDefaultBoy. A click re-checks login and opens the floating web view, and
	  * the end of a drag saves the sprite position.
	  */
	 public void doShowSprite(final Activity activity) {
			mDefaultBoyAction = new IBoyAction() {
				
				@Override
				public void onMove() {
					
				}
				
				@Override
				public void onClose(IBoy boy) {
					
				}
				
				@Override
				public void onClick(IBoy boy) {
					if(!mAccountManager.isLogin()){
						com.nearme.gamecenter.open.core.util.Util.makeToast(mCurrentContext.getString(GetResource.getStringResource("nmgc_not_login")), mCurrentContext);
						return;
					}
					showTopWebView(activity);
				}
				
				@Override
				public void onMoveEnd() {
					saveBoyPosition();
				}
			};
			if(smallBoyManager == null) {
			   smallBoyManager = new SmallBoyManager();
			   smallBoyManager.showDefaultBoy(activity, mDefaultBoyAction);
			}else {
				 smallBoyManager.showDefaultBoy(activity, mDefaultBoyAction);
			}
	}



	  /**
	   * True while the floating view is on screen; clearDialogWebView resets it together with the
	   * view and layout, so the next showTopWebView builds everything again.
	   */
	  private volatile  boolean isShowDWV;
	  private FloatWebView mFloatAdView;
	  private WindowManager.LayoutParams  mAdLayout;
	  private void clearDialogWebView() {
		    ViewUtil.removeViewInTop(mCurrentContext, mFloatAdView);
		    mFloatAdView = null;
			mAdLayout = null;
			isShowDWV = false;
	  }
	/**
	 * When the view is already showing, only the action handler's Activity is updated. Otherwise
	 * the view is built once with a JavaScript bridge named "android", chrome and web clients, an
	 * error-retry listener and the ad URL, then attached as a top window.
	 */
	private void showTopWebView(Activity activity) {
				if(!mAccountManager.isLogin()){
					return;
				}	
				if(isShowDWV) {
					if(mActionHandler != null && activity != null){
						NMActionHandler.setCurrentContext(activity);
					}
					return;
				}
				isShowDWV = true;
				
				if(mFloatAdView == null) {
					// Falls back to the shared Context when no Activity is given, as when the
					// daily notice passes null.
					LayoutInflater inflater = LayoutInflater.from(activity != null ? activity : mCurrentContext);		 
					mFloatAdView = (FloatWebView) inflater.inflate(GetResource.getLayoutResource("nmgc_float_webview"), null);
					final WebView mWebView = (WebView) mFloatAdView.findViewById(GetResource.getIdResource("nmgc_float_webview"));
				    FullLoader mFullLoader = new FullLoader((ViewGroup) mFloatAdView.findViewById(GetResource
							.getIdResource("inc_loading_full_root")));
				    
				   
					
					// The handler gets the login account's token key and the class names of the
					// two activities it may open; login was checked at the top of the method.
					mActionHandler = new NMActionHandler(null,null,mAccountManager.getCurrentLoginAccount().getTokenKey()).buildClassName(WebViewBarActivity.class.getCanonicalName(),ActiveDetailActivity.class.getCanonicalName());
					 mActionHandler.setAction(new NMActionHandler.Action() {
							
							@Override
							public void onAction(String action) {
								try {
									JSONObject jsonObject = new JSONObject(action);
                                   if(jsonObject.getString("aciontName") != null) {
                                	   if(jsonObject.getString("aciontName").equals("photoChoice")) {
                       					String callback = jsonObject.getString("params");
                       					TextUtils.isEmpty(callback);
                       			   }
                                	   if(jsonObject.getString("aciontName").equals("closePage")) {
                                		   clearDialogWebView();
                          
                                	   }
                                   }
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					mWebView.addJavascriptInterface(mActionHandler, "android");
					
					mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
					
					NMChromeClient mNMChromeClient = new NMChromeClient();
					mWebView.setWebChromeClient(mNMChromeClient);
					mNMWebViewClient = new NMWebViewClient(mFullLoader, mWebView);
					mWebView.setWebViewClient(mNMWebViewClient);
					// Retry clears the web client's error flag and saved error URL before
					// reloading, so the reloaded page is not treated as the old error.
					mFullLoader.setErrorHintOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mNMWebViewClient != null) {
								mNMWebViewClient.setHasErrorPage(false);
								mNMWebViewClient.setTempErrorUrl("");
							}
							if(mWebView != null) {
								mWebView.reload();
							}
							
						}
					});
					
					// The URL carries the login parameter, the Ext-System header value joined with
					// ";" and the current milliseconds, so every load has a distinct time value.
					String url = URLProvider.GC_WEB_AD_URL + "?param=" + NMActionHandler.getWebNeedLoginInfo(mAccountManager.getCurrentLoginAccount().getTokenKey()) + "&Ext-System=" + com.nearme.oauth.util.Util.getExtSystemHead(mCurrentContext, ";") + "&time=" + System.currentTimeMillis();
					mWebView.loadUrl(url);
					// Closing the floating view tears it down through clearDialogWebView; its
					// other callbacks do nothing.
					mFloatAdView.setCallback(new IBoyAction() {
						
						@Override
						public void onMove() {
							
						}
						
						@Override
						public void onClose(IBoy boy) {
							clearDialogWebView();
						}
						
						@Override
						public void onClick(IBoy boy) {
							
							
						}
						
						@Override
						public void onMoveEnd() {
						
							
						}
					});
				}
				// The layout from ViewUtil.getAdLayout(3) is kept across shows until
				// clearDialogWebView drops it.
				if(mAdLayout == null) {
					mAdLayout = ViewUtil.getAdLayout(3);
				}
				// Prefers the given Activity, else the shared Context when it is an Activity;
				// otherwise the handler's Context is left unchanged.
				if(mActionHandler != null && activity != null){
					NMActionHandler.setCurrentContext(activity);
				} else  if(mCurrentContext instanceof Activity) {
					NMActionHandler.setCurrentContext((Activity)mCurrentContext);
				}
				// Removing first keeps the view from being added to the window twice.
				ViewUtil.removeViewInTop(mCurrentContext, mFloatAdView);
				ViewUtil.addViewToTop(mCurrentContext, mFloatAdView, mAdLayout);				
			
		
	}
	 
	 /**
	  * Created once with the current token key and reused on later shows.
	  */
	 private WebViewDialog mWebViewDialog;

	 @SuppressWarnings("unused")
	private void showWebViewDialog(Activity activity) {
					if(!mAccountManager.isLogin()) {
						com.nearme.gamecenter.open.core.util.Util.makeToast(mCurrentContext.getString(GetResource.getStringResource("nmgc_not_login")), mCurrentContext);
						return;
					}
					
					   if (mWebViewDialog == null) {
							mWebViewDialog = new WebViewDialog(activity,mAccountManager.getCurrentLoginAccount().getTokenKey());
							mWebViewDialog.show();
						  } else {
							mWebViewDialog.show();
					   } 
	 }
	 @SuppressWarnings("unused")
	private void dismissWebViewDialog() {
			 // Any exception from dismiss is caught.
			 if(mWebViewDialog != null) {
			   try {
		          mWebViewDialog.dismiss();
			   }catch(Exception e) {
				   
			   }
			 }
	 }
	
    /**
     * WebActivity type 3 also gets the profile URL; goToGames and goToActive pass only types 1 and
     * 2.
     */
    private void goProfileSetting(Activity activity) {
		Intent it = new Intent(activity, WebActivity.class);
		it.putExtra("type", 3);
		it.putExtra("url", URLProvider.GC_WEB_SHOW_RPOFILE);
		activity.startActivity(it);
    }
	
	private void goToGames(final Context activity) {
		if(!mAccountManager.isLogin()) {
			com.nearme.gamecenter.open.core.util.Util.makeToast(mCurrentContext.getString(GetResource.getStringResource("nmgc_not_login")), mCurrentContext);
			return;
		}
		
		Intent it = new Intent(activity, WebActivity.class);
		it.putExtra("type", 1);
		activity.startActivity(it);
	}
	
	@SuppressWarnings("unused")
	private void goToActive(final Context activity) {
		if(!mAccountManager.isLogin()) {
			com.nearme.gamecenter.open.core.util.Util.makeToast(mCurrentContext.getString(GetResource.getStringResource("nmgc_not_login")), mCurrentContext);
			return;
		}
		
		Intent it = new Intent(activity, WebActivity.class);
		it.putExtra("type", 2);
		activity.startActivity(it);
	}


	
	 /**
	  * Saves the sprite position before dismissing it, then tears down the floating web view even
	  * when no sprite was ever shown.
	  */
	 public void doDismissSprite(Activity activity) {
		 if(smallBoyManager != null) {
			    saveBoyPosition();
			    smallBoyManager.dimissDefaultBoy(activity);
		 }
		 clearDialogWebView();
     }
	 
	 /**
	  * Stored as "x;y" under open.boy_position, e.g. x=120 and y=340 give "120;340"; nothing is
	  * saved without a sprite or layout params.
	  */
	 private void saveBoyPosition() {
		 if(smallBoyManager != null) {
			 if(smallBoyManager.getDefaultBoy() != null) {
				 WindowManager.LayoutParams params = smallBoyManager.getDefaultBoy().getWindowLayoutParams();
				 if(params != null) {
					 String boyPosition = params.x + ";" + params.y;
					 saveStringPreByTag("open.boy_position", boyPosition);
				 }				 
			 }	 
			
		 }
	 }

 	
	 public void doShowProfileSetting(Activity ac)

	  {
	  	goProfileSetting(ac);
	  }

         
	   /**
	    * Shows the username, or the nickname when the username is empty, in a top view from
	    * getAdLayout(0) that is removed after 2000 ms; the first welcome per instance also starts
	    * the daily notice check.
	    */
	   public void showWelcome() {
		 
		  AccountManager.AccountInfo accountInfo = mAccountManager.getCurrentLoginAccount();
		  if(accountInfo != null) {
			  String  showName;
			  if(!TextUtils.isEmpty(accountInfo.getUsername())) {
				  showName = accountInfo.getUsername();
			  }else {
				  showName = accountInfo.getNickname();
			  }
				LayoutInflater inflater = LayoutInflater.from(mCurrentContext);
				final View mWelcomeView = inflater.inflate(GetResource.getLayoutResource("nmgc_welcome"), null);
				TextView tv = (TextView) mWelcomeView.findViewById(GetResource.getIdResource("main_tab_welcome_title"));
				tv.setText(mCurrentContext.getString(GetResource.getStringResource("nmgc_welcome_text"), showName));
				
				ViewUtil.addViewToTop(mCurrentContext,mWelcomeView , ViewUtil.getAdLayout(0));
				mWelcomeView.postDelayed(new Runnable() {

					@Override
					public void run() {
						ViewUtil.removeViewInTop(mCurrentContext, mWelcomeView);
					}
					
				}, 2 * 1000);
				
				if(!hasGetNotice) {
					onFirstNotice();
					hasGetNotice = true;
				}
		  }

   }
	
	/**
	 * With a stored code above zero, runs the upgrade check at once, using the code as product
	 * code and external storage as its directory, and forwards a forced-upgrade cancel to the
	 * settings. Otherwise fetches sysId in the background and stores it only if positive; the
	 * upgrade check then runs on a later call.
	 */
	public void tryGetAppCodeAndCheckUpgrade(final boolean needRecordAppStart) {
			int code = -1;
 		    final SharedPreferences sp = getSharedPreferences();
 		    if(sp != null) {
 		      code = sp.getInt("open.appcode", -1);
 		    }
 		    if(code <= 0) {
 		    	Runnable th = new Runnable() {
					@Override
					public void run() {
						try {
							LogUtil.i("NearMeOauth", "获取system_id线程启动 " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName());
							String s = AccountAgent.getInstance().getParam(mCurrentContext);
                         	int get_code = -1;
                        	try {
                 			  // A parse failure leaves get_code at -1, so nothing is stored.
                 			  get_code  = new JSONObject(s).getInt("sysId");
                        	 } catch(Exception e) {
                        		 
                        	 }
                        			if (get_code > 0) {
                        				//如果获取到了有效的code值就进行保存
                        				LogUtil.i("NearMeOauth", "###### get system code from net : " + get_code);
                        	 		    SharedPreferences.Editor ed = sp.edit();
                        	 		    ed.putInt("open.appcode", get_code);
                        	 		    ed.commit();
  
       								}
						} catch(NearMeException e) {
							
						}finally {
							// In finally, so the app start is recorded whether or not the fetch
							// succeeded.
							if(needRecordAppStart)	
							     appStart();
						}
                
					}
				};
 		        getExecutorService().execute(th);
 		    } else {
 		    	CheckUpgrade checkUpgrade = new CheckUpgrade(mCurrentContext);
 		    	checkUpgrade.setProductCode(String.valueOf(code));
 		    	checkUpgrade.checkUpgrade(0, "0", Environment.getExternalStorageDirectory().getAbsolutePath(), new ForceUpgradeCancelCallBack(){

					@Override
					public void OnForceUpgradeCancel() {
						if(getGameCenterSettings() != null) {
							getGameCenterSettings().onForceUpgradeCancel();
						}
					}
    	        	
    	        });
 		        if(needRecordAppStart) 
 		           appStart();
 		    }
	}
	
	/**
	 * The last login user's uid is passed only when non-empty; a missing account or an empty uid
	 * both report null.
	 */
	private void appStart() {
		String id = null;
		AccountManager.AccountInfo accountInfo = mAccountManager.getLastLoginUser();
	
		if(accountInfo != null) {
			id = accountInfo.getUid();
		}
		
		if(id != null) {
			if(!TextUtils.isEmpty(id)) {
				AnalyticUtil.onAppStart(mCurrentContext, id);
			} else {
				AnalyticUtil.onAppStart(mCurrentContext, null);
			}
		} else {
			AnalyticUtil.onAppStart(mCurrentContext, null);
		}
    } 
	public GameCenterSettings getmGameCenterSettings() {
		return mGameCenterSettings;
	}

	public String getmPackageName() {
		return mPackageName;
	}
	
	
	/**
	 * Returns null when no account is logged in.
	 */
	public String getAccessToken() {
		if(!mAccountManager.isLogin()) {
			return null;
		}
		return mAccountManager.getRequestTokenString();
	}
	
	/**
	 * Downloads go to the external storage root plus "/.nm_gc_sdk/download/", computed once when
	 * the class loads.
	 */
	private static final File sdroot = Environment.getExternalStorageDirectory();
	private static final String APP_FLAG = ".nm_gc_sdk";
	private static final String SD_PATH = sdroot + "/" + APP_FLAG + "/";
	private static final String DOWNLOAD_PATH = SD_PATH +  "download/";
	
	private SimpleDownloadManager mDownloadManager;
	/**
	 * One cached pool serves the notice request, the app code fetch and both executors of the
	 * download manager.
	 */
	private ExecutorService mThreadPool = Executors.newCachedThreadPool();
	/**
	 * Each manager receives this instance as its context. The URL getter asks the server for each
	 * key with the current access token and returns null on any exception. The listener is
	 * registered and the notification manager taken from the shared Context.
	 */
	private void initService() {
          mAccountManager = new com.nearme.gamecenter.open.core.account.AccountManager(this);
          mApiManager = new ApiManager(this);
          mViewManager = new ViewManager(this);
          mDownloadManager = new SimpleDownloadManager(DOWNLOAD_PATH, getExecutorService(), getExecutorService(),mCurrentContext);
          mDownloadManager.setmDownloadUrlGetter(new SimpleDownloadManager.DownloadUrlGetter() {
			
			@Override
			public String getUrl(String key, String param) {
				try {
				return AccountAgent.getInstance().requestGetDownloadUrl(mCurrentContext, new com.nearme.oauth.model.AccessToken(getAccessToken()), Configuration.SDK_VERSION_CODE,param,key);
				} catch(Exception e) {
					
				}
				return null;
			}
		  });
          mDownloadManager.registerListener(mDownloadListener);
          mNotificationManager = (NotificationManager)mCurrentContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Builds an ongoing notification with a custom layout titled with the game name and an
	 * empty-Intent PendingIntent; it is stored under the key before posting so progress updates
	 * find it, and notifyId is the game id later used to cancel it.
	 */
	private void notifyDownloading(String key,int notifyId,String name) {
		Notification notification = new Notification();
		notification.icon = GetResource.getDrawableResource("game_state_icon_download");
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(mCurrentContext.getPackageName(), GetResource.getLayoutResource("nmgc_notification_downloading"));
		notification.contentView.setTextViewText(GetResource.getIdResource("nmgc_notify_text_left"), mCurrentContext.getResources().getString(GetResource.getStringResource("nmgc_notify_title"),name));
		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(mCurrentContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = pIntent;
		mNotifications.put(key, notification);
		mNotificationManager.notify(notifyId, notification);
	}
	
	/**
	 * A package already tracked is ignored, so each package has at most one download notification
	 * at a time.
	 */
	public void notifyDownload(Game game) {
		if(!gameMaps.containsKey(game.packageName)) {
			gameMaps.put(game.packageName, game);
			notifyDownloading(game.packageName,game.id,game.name);
		}
	}
	
	@Override
	public Context getAndroidContext() {

		return mCurrentContext;
	}

	@Override
	public Object getService(String key) {
		// Lookup by fixed string keys; an unknown key returns null, and a null key throws
		// NullPointerException from equals.
		if(key.equals("account_service")) {
			return mAccountManager;
		} else if(key.equals("api_service")) {
			return mApiManager;
		} else if(key.equals("view_service")) {
			return mViewManager;
		} else if(key.equals("download_service")) {
			return mDownloadManager;
		}
	
		return null;
	}


	@Override
	public GameCenterSettings getGameCenterSettings() {
		
		return mGameCenterSettings;
	}


	@Override
	public ExecutorService getExecutorService() {
		return mThreadPool;
	}


	

}
