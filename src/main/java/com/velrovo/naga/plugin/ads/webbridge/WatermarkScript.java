/*
 * Builds the javascript: URL that a browser runs to inject a page script, taken from the config's
 * scriptUrl. A missing config or an empty value gives a null script. A URL becomes a snippet that
 * adds a script tag with that source, but only when the page has fully loaded, so a run during
 * loading adds nothing. Any other text is treated as inline code and gets the javascript: prefix
 * once.
 */
package com.velrovo.naga.plugin.ads.webbridge;

import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.icons.MimeUtils;

public class WatermarkScript implements WebBrowser.ScriptProvider {

    public final String script;

    public WatermarkScript(WebConfig webConfig) {
        String scriptUrl = null;
        if (webConfig != null) {
            scriptUrl = webConfig.scriptUrl;
        }
        if (TextUtils.isEmpty(scriptUrl)) {
            this.script = null;
        } else if (MimeUtils.isUrl(scriptUrl)) {
            // Loads the script once the page is complete, skipping if already added
            this.script = "javascript:(function() {\n" +
                    "    if (document.readyState == \"complete\") {\n" +
                    "        if(document.getElementById(\"convergemod-watermark-script\")){\n" +
                    "            return;\n" +
                    "        }\n" +
                    "        var el = document.createElement(\"script\");\n" +
                    "        el.type = \"text/javascript\";\n" +
                    "        el.src = \"" + scriptUrl +
                    "\";\n" +
                    "        el.setAttribute(\"id\",\"convergemod-watermark-script\");\n" +
                    "        document.body.appendChild(el);\n" +
                    "    }\n" +
                    "})()";

        } else if (!scriptUrl.startsWith("javascript:")) {
            this.script = "javascript:" + scriptUrl;
        } else {
            this.script = scriptUrl;
        }
    }
}
