package com.velrovo.naga.plugin.ads.report;

/**
 * An ad that can't be shown, with the reason.
 */
public class AdException extends Exception {
    public final ReportEventType type;

    public AdException(ReportEventType type) {
        super(type.message);
        this.type = type;
    }
}
