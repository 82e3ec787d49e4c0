package com.velrovo.naga.plugin.ads.formats.web.page;

import android.content.Context;

import com.velrovo.naga.plugin.ads.model.bean.AdItem;

/**
 * The ad whose click actions a page asks for.
 */
public class ClickConfig {
    public final Context context;
    public final AdItem adItem;

    public ClickConfig(Context context, AdItem adItem) {
        this.context = context;
        this.adItem = adItem;
    }
}
