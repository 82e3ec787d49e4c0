package com.velrovo.naga.plugin.ads.model.bean;

import java.util.ArrayList;

/**
 * Response-level extras, shared by every ad of the response.
 */
public class AdExt {
    public ArrayList<String> dnt;
}
