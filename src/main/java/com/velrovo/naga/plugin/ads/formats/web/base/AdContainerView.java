package com.velrovo.naga.plugin.ads.formats.web.base;

/**
 * Hands a loaded ad view to its screen.
 */
public class AdContainerView<T extends AdContentView> {
    public final T view;

    public AdContainerView(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }
}
