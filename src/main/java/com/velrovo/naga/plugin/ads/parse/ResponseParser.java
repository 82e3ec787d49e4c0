/*
 * Parses a whole ad response into an AdResponse: an optional ext whose dnt array becomes a string
 * list, and an ads array whose elements all go through one AdParser carrying that ext. A failing
 * ad is left out of the result, and a placeholder recording its position and raw text is reported
 * instead.
 */
package com.velrovo.naga.plugin.ads.parse;

import com.velrovo.naga.plugin.ads.model.bean.AdExt;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.model.bean.AdResponse;
import com.velrovo.naga.plugin.ads.report.EventReporter;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.report.ReportEventType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
    /**
     * Passed in by reference and mutated: each failed ad overwrites its adItem, so afterwards it
     * holds the last failure.
     */
    public ReportContext reportContext;

    public AdResponse parseResponse(String responseString) {
        try {
            AdResponse response = new AdResponse();
            JSONObject object = new JSONObject(responseString);

            JSONObject extObject = object.optJSONObject("ext");
            if (extObject != null) {
                AdExt adExt = new AdExt();
                JSONArray dntArray = extObject.optJSONArray("dnt");
                if (dntArray != null) {
                    ArrayList<String> dnt = new ArrayList<>();
                    for (int i = 0; i < dntArray.length(); i++) {
                        String str = dntArray.getString(i);
                        dnt.add(str);
                    }
                    adExt.dnt = dnt;
                }
                response.ext = adExt;
            }

            JSONArray adsArray = object.optJSONArray("ads");
            if (adsArray != null) {
                AdParser adParser = new AdParser(response.ext);
                ArrayList<AdItem> ads = new ArrayList<>();
                for (int i = 0; i < adsArray.length(); i++) {
                    // Starts empty, so if getString itself fails, the reported placeholder carries
                    // an empty json.
                    String adString = "";
                    try {
                        adString = adsArray.getString(i);
                        AdItem adItem = adParser.parseAd(adString);
                        // Positions are 1-based and count every element, so a failure at position
                        // 2 leaves a gap: 1, 3, and so on.
                        adItem.position = i + 1;
                        ads.add(adItem);
                    } catch (Exception e) {
                        AdItem adItem = new AdItem();
                        adItem.position = i + 1;
                        adItem.json = adString;

                        reportContext.adItem = adItem;
                        EventReporter.getInstance().report(102, ReportEventType.PARSE_SINGLE_AD_ERROR, reportContext);
                    }
                }
                response.ads = ads;
            }
            return response;
        } catch (Throwable t) {
            // Anything else, such as malformed responseString or a bad dnt element, is rethrown
            // unchanged.
            throw sneakyThrow(t);
        }
    }

    public ResponseParser(ReportContext reportContext) {
        this.reportContext = reportContext;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and erased, so the cast does nothing
        // and the original throwable propagates. The return type only lets the caller write throw.
        throw (T) thrown;
    }
}
