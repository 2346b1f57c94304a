// Stand-in for the AppsFlyer SDK's deep-link resolver (com.appsflyer.p): reads the attribution from the
// deep link's query parameters and answers its callback, a; a link without any fails.
package com.appsflyer;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

final class p {
    interface a {
        void ˎ(Map<String, String> attribution);

        void ˋ(String error);
    }

    private final Uri link;

    p(Uri link) {
        this.link = link;
    }

    void resolve(a callback) {
        Map<String, String> attribution = new HashMap<String, String>();
        if (link != null && link.isHierarchical()) {
            for (String name : link.getQueryParameterNames()) {
                attribution.put(name, link.getQueryParameter(name));
            }
        }
        if (attribution.isEmpty()) {
            callback.ˋ("no attribution in deep link " + link);
        } else {
            callback.ˎ(attribution);
        }
    }
}
