package com.velrovo.naga.plugin.ads.model.bean;

/**
 * The message-style notice toast shown over a rewarded video. Times are in seconds.
 */
public class RewardToastNotice {
    public int delaySeconds;
    public int durationSeconds;
    public String iconUrl;
    public String source;
    public String time;
    public String content;
    public String msgAccount;
    public int msgType;
    public int noticeDelay;
    public String clickthrough;
    public Deeplink deeplink;
}
