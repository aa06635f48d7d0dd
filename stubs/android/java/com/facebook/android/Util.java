// Stand-in for the Facebook SDK's Util: parses a Graph answer, turning error answers into FacebookError.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    private Util() {
    }

    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        // A bare "true" answer throws JSONException here, where the SDK wraps it as an object with
        // value true.
        if (response == null || response.trim().isEmpty() || response.trim().equals("false")) {
            throw new FacebookError("request failed");
        }
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            JSONObject error = json.optJSONObject("error");
            if (error == null) {
                throw new FacebookError(json.getString("error"));
            }
            throw new FacebookError(error.optString("message"), error.optString("type", null));
        }
        return json;
    }
}
