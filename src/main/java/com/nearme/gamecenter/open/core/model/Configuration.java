/*
 * Collects the SDK's shared constants: preference keys with the "open." prefix, handler result
 * flags, plugin and game center package names, charge display types, server result codes,
 * broadcast actions and version strings. All are fixed constants except two. HAS_SHOW_LOGO is a
 * volatile flag that any thread can read or set, and SDK_VERSION_CODE is computed when the class
 * loads. Server codes are matched against reply text elsewhere; ReLoginBusiness, for instance,
 * compares a reply's errorCode with CODE_TOKEN_OVERTIME turned into the string "6001". Changing a
 * code value therefore changes which replies are recognised.
 */
package com.nearme.gamecenter.open.core.model;

/**
 * 描述：配置类，定义各种常量
 */
public class Configuration {

    /**
     * @Annotation:PRE_TAG
     * @Description:Base key config
     */
    public static final String PRE_TAG = "com.nearme.gamecenter.open";

    /**
     * @Annotation:[PRE_DATA_TAG] | type: String
     * @Description:Runtime data info
     */
    public static final String PRE_DATA_TAG = "open.data";

    /**
     * @Annotation:[PRE_DATA_FIRSTGREET] | type: String
     * @Description: First time hello?
     */
    public static final String PRE_DATA_FIRSTGREET = "open.first_greet";

    /**
     * @Annotation:[PRE_DATA_BOY_POSITION] | type: String
     * @Description: Nan haizi position
     */
    public static final String PRE_DATA_BOY_POSITION = "open.boy_position";

    /**
     * @Annotation:[PRE_DATA_DAILY_NOTICE] | type: String
     * @Description: Daily notice
     */
    public static final String PRE_DATA_DAILY_NOTICE = "open.daily_notice";

    /**
     * token校验失效时间点
     */
    public static final String PRE_DATA_UCTOKEN_TAG = "open.uc_token_timeout";

    /**
     * @Annotation:PRE_DATA_SD_TOKEN
     * @Description:TOKEN
     */
    public static final String PRE_DATA_SD_TOKEN = "open.sd_token";

    /**
     * @Annotation:PRE_DATA_SD_TOKENS
     * @Description:多个玩家的TOKEN键集合字串
     */
    public static final String PRE_DATA_SD_TOKENS = "open.sd_tokens";

    /**
     * @Annotation:[PRE_DATA_APPCODE] | type: String
     * @Description:AppCode
     */
    public static final String PRE_DATA_APPCODE = "open.appcode";

    /**
     * 全局 handler 成功
     */
    public static final int GLOBAL_HANDLER_SUCCESS = 1;

    /**
     * 全局 handler 失败
     */
    public static final int GLOBAL_HANDLER_FAILURE = 0;

    /**
     * 插件包名
     */
    public static final String PACKAGE_NAME_PLUGIN = "com.nearme.gamecenter.open.plugin";

    /**
     * 游戏中心包名
     */
    public static final String PACKAGE_NAME_GAMECENTER = "com.nearme.gamecenter";

    /**
     * 充值
     */
    public static final int CHARGE_SHOW_TYPE_CHARGE = 1;

    /**
     * 支付
     */
    public static final int CHARGE_SHOW_TYPE_PAYMENT = 2;

    /**
     * 参数错误
     */
    public static final int CODE_INVALID_PARAMS = 4004;

    /**
     * 版本错误
     */
    public static final int CODE_INVALID_VERSION = 4005;

    /**
     * 参数缺失
     */
    public static final int CODE_MISS_PARAMS = 4006;

    /**
     * 时间过期
     */
    public static final int CODE_INVALID_TIME = 4007;

    /**
     * 解密错误
     */
    public static final int CODE_INVALID_JIAMI = 4008;

    /**
     * 验签错误
     */
    public static final int CODE_INVALID_SIGNATURE = 4009;

    /**
     * 系统错误
     */
    public static final int CODE_SYSTEM_ERROR = 5000;

    /**
     * token过期
     */
    public static final int CODE_TOKEN_OVERTIME = 6001;

    /**
     * SDK请求登录的广播
     */
    public static final String ACTION_SDK_REQUEST_LOGIN = "com.nearme.gamecenter.open.action.sdk_request_login";

    /**
     * 插件强制登录的广播
     */
    public static final String ACTION_PLUGIN_FORCE_LOGIN = "com.nearme.gamecenter.open.action.plugin_force_login";

    /**
     * 游戏大厅返回SDK登录结果的广播
     */
    public static final String ACTION_HALL_RESPONSE_LOGIN = "com.nearme.gamecenter.open.action.hall_response_sdk_login";

    /**
     * 是否已显示过LOGO
     */
    public static volatile Boolean HAS_SHOW_LOGO = false;

    /**
     * 版本
     */
    public static final String SDK_VERSION = "1.6.1";
    
    /**
     * Removes every dot from SDK_VERSION, so "1.6.1" gives "161"; because the dots are simply
     * dropped, "1.16.1" and "11.6.1" would both give "11161".
     */
    public static final String SDK_VERSION_CODE =SDK_VERSION.replace(".", "");

    
    public static final String PAY_RSA_PRIVATE_KEY_DEV = "YOUR_PAY_RSA_PRIVATE_KEY_DEV";
    
    //RSA发布
    public static final String PAY_RSA_PRIVATE_KEY_RELEASE = "YOUR_PAY_RSA_PRIVATE_KEY_RELEASE";
    
    public static final String PAY_CODE_DEV = "YOUR_PAY_CODE_DEV";
    
    
    public static final String PAY_CODE_RELEASE = "YOUR_PAY_CODE_RELEASE";

}
