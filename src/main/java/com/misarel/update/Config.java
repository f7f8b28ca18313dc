/*
 * Static update settings shared by the update classes; every field except channelId is null until
 * assigned.
 */
package com.misarel.update;

/**
 * 更新配置：密钥与服务器地址由UpdateTask从prop读入
 */
public final class Config {
    public static String channelId = "";
    public static String desKey;
    public static String desIv;
    public static String postUrl;
    public static String cheatUrl;
    public static String defaultPksvdUrl;
}
