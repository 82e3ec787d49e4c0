package com.velrovo.naga.plugin.ads.common.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class StringListParser {
    private StringListParser() {
    }

    /**
     * The strings of a JSON array; empty when the text is not one.
     */
    public static List<String> parse(String json) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }
}
