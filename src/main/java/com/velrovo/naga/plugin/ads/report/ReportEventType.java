/*
 * Pairs each failure with a numeric code and message; AdException takes the message as its text,
 * and EventReporter sends both. Codes group by thousands: 1xxx parsing, 2xxx interstitial, 3xxx
 * reward.
 */
package com.velrovo.naga.plugin.ads.report;

public enum ReportEventType {
    PARSE_SINGLE_AD_ERROR(1001, "parse single ad error"),
    START_INTERSTITIAL_ERROR(2001, "start interstitial error"),
    INTERSTITIAL_HTML_DATA_ERROR(2002, "interstitial html data error"),
    CREATE_INTERSTITIAL_HTML_ERROR(2003, "create interstitial html error"),
    START_REWARD_ERROR(3001, "start reward error"),
    REWARD_VIDEO_DATA_ERROR(3002, "reward video data error"),
    CREATE_REWARD_VIDEO_ERROR(3003, "create reward video error");

    public final int code;
    public final String message;

    ReportEventType(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
