package com.velrovo.naga.plugin.ads.formats.web.page;

import android.content.Context;

import com.velrovo.naga.plugin.ads.model.bean.AdItem;

/**
 * The ad whose click actions a page asks for.
 */
public class ClickConfig {
    public final Context source;
    public final AdItem data;

    public ClickConfig(Context source, AdItem data) {
        this.source = source;
        this.data = data;
    }
}
