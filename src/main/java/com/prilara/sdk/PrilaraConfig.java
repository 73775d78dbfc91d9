package com.prilara.sdk;

/**
 * SDK 配置参数
 */
public class PrilaraConfig {

    //日志服务地址
    public String baseUrl;
    //游戏id
    public String gameId;
    //渠道id
    public String channelId;
    //是否打印日志
    public boolean useLogger;
    //是否使用 openId 作为用户id
    public boolean useOpen;
}
