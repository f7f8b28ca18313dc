/*
 * Tracks which account is logged in to the SDK and stores known accounts through a
 * DefaultAccountHelper, which the constructor sets to override saved accounts before checking
 * every stored record. A login can come from the game center hall app: getLoginInfoFromHall binds
 * to its AIDL service, asks for the login state on the GC executor, checks the returned token,
 * loads user info and reports the outcome to a Handler. Logins made elsewhere can be pushed back
 * to the hall by postInfoToHall, which binds the same service and sends a forced-login request.
 * The private setCurrentLoginAccount sets both mLoginAccountInfo and isLogin together, and each
 * binding is kept in a field so it can be unbound.
 */
package com.nearme.gamecenter.open.core.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nearme.gamecenter.aidl.IRemoteService;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo;
import com.nearme.gamecenter.open.core.framework.DefaultAccountHelper;
import com.nearme.gamecenter.open.core.framework.GCContext;
import com.nearme.gamecenter.open.core.framework.GCContextWrapper;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.model.OrderedArgList;
import com.nearme.gamecenter.open.core.util.Logger;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.open.AccountAgent;

import java.util.Date;
import java.util.List;

public class AccountManager extends GCContextWrapper {

    private static final String LOG_START_TAG = "##account_manager##";
    private static final String AIDL_NAME = "com.nearme.gamecenter.aidl.IRemoteService";
    public static final String RESULT_TAG = "result_tag";
    /**
     * Volatile because it is written on executor threads (hall login, UC login) and read from
     * callers on other threads; in this class it only ever changes to true.
     */
    private volatile boolean isLogin = false;
    private AccountInfo mLoginAccountInfo;
    private DefaultAccountHelper accountHelper;

    public AccountManager(GCContext mGContext) {
        super(mGContext);
        // The override flag is set before checkAllAccountInfo and before any addAccount call, so
        // every later save uses it.
        accountHelper = new DefaultAccountHelper(mGContext.getAndroidContext());
        accountHelper.setSaveAccountNeedOverride(true);
        checkAllAccountInfo();
    }

    public boolean isLogin() {
        return isLogin;
    }
    
    /**
     * With no current account the user counts as a visitor, so callers get true before any login.
     */
    public boolean isVisitor() {
        if(mLoginAccountInfo != null){
            return mLoginAccountInfo.isVisitor();
        }else{
            return true;
        }
    }
    
    public synchronized List<AccountInfo> getAllAccounts() {
        return accountHelper.getAllAccounts();
    }

    /**
     * Keeps the locally stored token, display name, last-login flag, login count and
     * remember-password flag from the stored record with the same uid, and stamps the last-login
     * date with now. A stored record for that uid must exist; a null result would throw on the
     * first getter.
     */
    public void refreshCurrentAccount(AccountInfo accountInfo) {
        AccountInfo oldAccountInfo = getAccount(accountInfo.getUid());
        accountInfo.setTokenKey(oldAccountInfo.getTokenKey());
        accountInfo.setTokenSecret(oldAccountInfo.getTokenSecret());
        accountInfo.setShowAccountName(oldAccountInfo.getShowAccountNameString());
        accountInfo.setLastLoginUser(oldAccountInfo.isLastLoginUser());
        accountInfo.setLastLoginDate(new Date());
        accountInfo.setLoginTimes(oldAccountInfo.getLoginTimes());
        accountInfo.setNeedRemPwd(oldAccountInfo.isNeedRemPwd());
        mLoginAccountInfo = accountInfo;
        accountHelper.updateAccount(accountInfo);
    }
    
    /**
     * Unlike refreshCurrentAccount, only the token key and secret come from the stored record;
     * every other field, including login count and dates, is taken from the passed object.
     */
    public void refreshCurrentAccountShowName(AccountInfo accountInfo){
        AccountInfo oldAccountInfo = getAccount(accountInfo.getUid());
        accountInfo.setTokenKey(oldAccountInfo.getTokenKey());
        accountInfo.setTokenSecret(oldAccountInfo.getTokenSecret());
        mLoginAccountInfo = accountInfo;
        accountHelper.updateAccount(accountInfo);
    }


    private AccountInfo getAccount(String uid) {
        return accountHelper.getAccount(uid);
    }

    public void removeAccount(String uid) {
        accountHelper.deleteAccount(uid);
    }

    /**
     * Only updates memory; persisting is left to the caller.
     */
    private void setCurrentLoginAccount(AccountInfo accountInfo) {
        mLoginAccountInfo = accountInfo;
        isLogin = true;
    }

    /**
     * The login count is raised before saving, so the stored count includes this login: a record
     * logged with count 3 is saved with count 4.
     */
    public synchronized void setCurrentLoginAccount(AccountInfo accountInfo, boolean needPostToHall, boolean needSave) {
        Util.dout(LOG_START_TAG + "set current login account : " + accountInfo.getUid() + "#" + accountInfo.getUsername() + "#" + accountInfo.getLoginTimes());
        accountInfo.addLoginTimes();
        if (needPostToHall) {
            postInfoToHall(new AccessToken(accountInfo.getTokenKey(), accountInfo.getTokenSecret()));
        }
        if (needSave) {
            accountHelper.addAccount(accountInfo, true);
        }
        setCurrentLoginAccount(accountInfo);
    }

    public AccountInfo getCurrentLoginAccount() {
        return mLoginAccountInfo;
    }

    /**
     * Only valid after a login; with no current account mLoginAccountInfo is null and this throws.
     */
    public String getRequestTokenString() {
        return mLoginAccountInfo.getRequestTokenString();
    }

    public synchronized AccountInfo getLastLoginUser() {
        return accountHelper.getLatestLoginAccount();
    }


    public synchronized AccountInfo getRandomExistedAccount() {
        return accountHelper.getRandomExistedAccount();
    }

    /**
     * 检查所有帐号信息
     */
    private void checkAllAccountInfo() {
        accountHelper.checkAllAccountInfo();
    }


    /**
     * Holds the latest hall-login binding; a second call replaces it before the first is unbound.
     */
    ServiceConnection mServiceConnection;

    /**
     * Keeps the token-expiry check in getLoginInfoFromHall switched on.
     */
    private static final boolean needCheckHallToken = true;

    /**
     * Replies through mHandler on each path that reaches bindService: an empty message on bind
     * failure, an empty result or an exception, and a message whose data holds RESULT_TAG=true on
     * a confirmed login. With a null context nothing is bound and no message is sent.
     */
    public void getLoginInfoFromHall(final Handler mHandler) {
        Util.dout("getLoginInfoFromHall~~~~ ");

        // Used only for the elapsed-time debug log.
        final long start = System.currentTimeMillis();

        mServiceConnection = new ServiceConnection() {
            private IRemoteService mRemoteService;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mRemoteService = IRemoteService.Stub.asInterface(service);
                // Saved because inside the Runnable below, this refers to the Runnable and not to
                // the connection that must be unbound.
                final ServiceConnection connection = this;
                // The remote request and the token and user-info calls block, so they run on the
                // GC executor instead of the thread delivering onServiceConnected.
                Runnable th = new Runnable() {
                    @Override
                    public void run() {
                        runInternal(mHandler, start);
                    }

                    private void runInternal(final Handler mHandler, long start) {
                        try {
                            Util.dout("onServiceConnected线程 " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName());
                            // With app_key "abc" the request becomes
                            // "sdk_request_login?appKey=abc&sdkVersion=1.6.1".
                            String action = "sdk_request_login" + "?appKey="
                                    + getGCContext().getGameCenterSettings().app_key + "&sdkVersion="
                                    + "1.6.1";
                            String result = mRemoteService.request(action);
                            if (!TextUtils.isEmpty(result)) {
                                if (GameCenterSettings.isDebugModel) {
                                    Util.dout("get login info from hall success : " + result);
                                    Util.dout("get login cast : " + (System.currentTimeMillis() - start));
                                }
                                // The reply is parsed as an argument list whose keys oauth_token,
                                // oauth_token_secret and has_login are read below.
                                OrderedArgList oa = new OrderedArgList(result);
                                AccessToken accessToken = new AccessToken((String) oa.getmMapArgs().get("oauth_token"),
                                        (String) oa.getmMapArgs().get("oauth_token_secret"));
                                // Boolean.valueOf gives true only for "true" in any case; a
                                // missing has_login key gives false.
                                boolean hasLogin = Boolean.valueOf((String) oa.getmMapArgs().get("has_login"));

                                // 大厅返回的token已失效时视为未登录
                                if (hasLogin && needCheckHallToken && checkGCToken(accessToken)) {
                                    hasLogin = false;
                                }

                                // getUserInfo returns null on failure, and loginUser returns false
                                // for empty info, so a token without readable user info counts as
                                // not logged in.
                                if (hasLogin && !loginUser(getUserInfo(accessToken), true, accessToken)) {
                                    hasLogin = false;
                                }
                                // RESULT_TAG is put only when true, so a receiver reading it with
                                // a false default sees false when it is absent.
                                Bundle b = new Bundle();
                                if (hasLogin) {
                                    b.putBoolean(RESULT_TAG, hasLogin);
                                }

                                Message m = mHandler.obtainMessage();
                                m.setData(b);
                                m.sendToTarget();
                                Util.dout("aidl callback end");
                            } else {
                                Logger.error("request hall return empty !");
                                mHandler.obtainMessage().sendToTarget();
                            }
                        } catch (Exception e) {
                            Logger.error("onServiceConnected Exception : " + e.getMessage());
                            // The handler still gets an empty message so the caller is not left
                            // waiting, then the early return skips the second unbind below.
                            mHandler.obtainMessage().sendToTarget();
                            try {
                                getContext().unbindService(connection);
                            } catch (Exception e1) {
                            }
                            return;
                        }

                        // Releases the binding once the single request is done; a failure here is
                        // ignored.
                        try {
                            getContext().unbindService(connection);
                        } catch (Exception e) {
                           
                        }
                    }
                };
                getGCContext().getExecutorService().execute(th);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.debug("onServiceDisconnected");
            }
        };

        if (getContext() != null) {
            boolean success = getContext().bindService(new Intent(AIDL_NAME).setPackage(Configuration.PACKAGE_NAME_GAMECENTER),
                    mServiceConnection, Context.BIND_AUTO_CREATE);
            // On failure the connection is still unbound, inside a try because unbinding a
            // connection that never registered can throw, and the handler gets an empty message
            // meaning no login.
            if (!success) {
                Log.e("GameCenterSDK", "getLoginInfoFromHall bindService error");
                try{
                    getContext().unbindService(mServiceConnection);
                }catch(Exception e){
                    
                }
                mHandler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Reports failure to h only when the server answers with code 1005; success and every other
     * error, such as a network failure, are reported as OK.
     */
    public void checkToken(final AccountInfo accountInfo, final Handler h) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    AccountAgent.getInstance().checkToken(getContext(), new AccessToken(accountInfo.getAccessToken()
                            .getToken(), accountInfo.getAccessToken().getSecret()));
                    MessageUtil.sendOkToHandler(h);
                } catch (NearMeException e) {
                    if (Util.changeCauseToCode(e) == 1005) {

                        MessageUtil.sendFailToHandler(h);
                    } else {

                        MessageUtil.sendOkToHandler(h);
                    }
                }
            }
        };
        getGCContext().getExecutorService().execute(r);
    }

    /**
     * Returns true when the token is invalid: a 1005 error gives true, while success or any other
     * error code gives false.
     */
    private boolean checkGCToken(AccessToken at) {
        try {
            AccountAgent.getInstance().checkToken(getContext(), at);
            return false;
        } catch (NearMeException e) {
            if (Util.changeCauseToCode(e) == 1005) {
                return true;
            } else {
                // 网络错误等等。。。返回false
                return false;
            }
        }
    }


    /**
     * Any exception is swallowed and null is returned, which loginUser treats as a failed login.
     */
    private String getUserInfo(AccessToken accessToken) {
        String userInfo = null;
        try {
            userInfo = AccountAgent.getInstance().getGCUserInfo(getContext(), accessToken);
        } catch (Exception e) {
        }
        return userInfo;
    }

    /**
     * The result comes from isLogin() after setCurrentLoginAccount, so it is true once parsing
     * succeeds; any exception from parsing or saving leaves it false.
     */
    private boolean loginUser(String userInfo, boolean needSave, AccessToken accessToken) {
        boolean isLoginSuccess = false;
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                AccountInfo accountInfo = new AccountInfo(userInfo);
                accountInfo.setTokenKey(accessToken.getToken());
                accountInfo.setTokenSecret(accessToken.getSecret());
                setCurrentLoginAccount(accountInfo);
                accountHelper.addAccount(accountInfo, true);
                isLoginSuccess = isLogin();
            } catch (Exception e) {
            }
        }
        return isLoginSuccess;
    }

    /**
     * When isFromUC is true, uid is exchanged through updateToken for a token string; otherwise
     * uid itself is passed to AccessToken. Any exception sends message 0 with no data, and success
     * sends RESULT_TAG=true after saving the account, making it current and posting the token to
     * the hall.
     */
    public void getLoginFromUCOrOther(final Handler h, final String uid, final boolean isFromUC) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    String at = uid;
                    if (isFromUC) {
                        at = AccountAgent.getInstance().updateToken(getContext(), uid);
                    }
                    AccessToken accessToken = new AccessToken(at);
                    String userInfo = AccountAgent.getInstance().getGCUserInfo(getContext(), accessToken);
                    AccountInfo accountInfo = new AccountInfo(userInfo);
                    accountInfo.setTokenKey(accessToken.getToken());
                    accountInfo.setTokenSecret(accessToken.getSecret());
                    accountHelper.addAccount(accountInfo, true);
                    setCurrentLoginAccount(accountInfo);
                    postInfoToHall(accessToken);
                    Bundle b = new Bundle();
                    b.putBoolean(RESULT_TAG, true);
                    Message m = h.obtainMessage();
                    m.setData(b);
                    m.sendToTarget();
                } catch (Exception e) {
                    h.sendEmptyMessage(0);
                }
            }
        };
        getGCContext().getExecutorService().execute(r);

    }

    public String getOldLoginPre() {
        return accountHelper.getOldVersionToken();
    }

    /**
     * Kept apart from mServiceConnection so posting a token does not replace a pending hall-login
     * binding.
     */
    private ServiceConnection mPostServiceConnection;

    /**
     * No result is reported to the caller; the hall's reply is discarded and the binding is
     * released after the request.
     */
    public void postInfoToHall(final AccessToken accessToken) {
        mPostServiceConnection = new ServiceConnection() {
            private IRemoteService mRemoteService;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mRemoteService = IRemoteService.Stub.asInterface(service);
                final ServiceConnection connection = this;
                Runnable th = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With app_key "abc", token "t" and secret "s" this becomes
                            // "plugin_force_login?appKey=abc&sdkVersion=2.0&oauth_token=t&oauth_token_secret=s".
                            String action = "plugin_force_login" + "?appKey="
                                    + getGCContext().getGameCenterSettings().app_key + "&sdkVersion="
                                    + "2.0" + "&oauth_token="
                                    + accessToken.getToken() + "&oauth_token_secret=" + accessToken.getSecret();
                            mRemoteService.request(action);
                        } catch (Exception e) {
                            Logger.error("onServiceConnected Exception : " + e.getMessage());
                            try {
                                getContext().unbindService(connection);
                            } catch (Exception e1) {
                            }
                            return;
                        }

                        try {
                            getContext().unbindService(connection);
                        } catch (Exception e) {
                            
                        }
                    }
                };
                getGCContext().getExecutorService().execute(th);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.debug("onServiceDisconnected");
            }
        };

        if (getContext() != null) {
            try{
                boolean success = getContext().bindService(new Intent(AIDL_NAME).setPackage(Configuration.PACKAGE_NAME_GAMECENTER),
                        mPostServiceConnection, Context.BIND_AUTO_CREATE);
                // Exceptions from both bindService and the unbind after a failed bind are caught
                // by the surrounding try and ignored.
                if (!success) {
                    Log.e("GameCenterSDK", "postInfoToHall bindService error");
                    getContext().unbindService(mPostServiceConnection);
                }
            }catch(Exception e){
                
            }
        }
    }
}
