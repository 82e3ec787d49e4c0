/*
 * A parsed response: the shared extras and the list of ads.
 */
package com.velrovo.naga.plugin.ads.model.bean;

import java.util.ArrayList;

public class AdResponse {
    public AdExt ext;
    public ArrayList<AdItem> ads;
}
