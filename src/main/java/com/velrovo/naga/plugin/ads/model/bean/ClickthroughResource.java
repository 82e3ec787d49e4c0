/*
 * A clickthrough resource as three strings, url, key and mime, set together by the constructor.
 */
package com.velrovo.naga.plugin.ads.model.bean;

public class ClickthroughResource {
    public String url;
    public String key;
    public String mime;

    public ClickthroughResource(String url, String key, String mime) {
        this.url = url;
        this.key = key;
        this.mime = mime;
    }
}
