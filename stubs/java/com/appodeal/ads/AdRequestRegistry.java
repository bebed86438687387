// Stand-in for the Appodeal SDK (not available here): the native requests the host registers, by request id.
package com.appodeal.ads;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AdRequestRegistry {
    public static final Map<Integer, Request> requests = new HashMap<>();

    public static class Request {
        /** The network's settings for this request. */
        public final JSONObject params;

        public Request(JSONObject params) {
            this.params = params;
        }
    }
}
