/*
 * Stand-in for Cordova 2.x's org.apache.cordova.api.PluginResult, which no registry serves here:
 * a plugin's answer, a status with an optional message, sent to the page as JSON. Only the
 * members this app calls.
 */
package org.apache.cordova.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginResult {

    /** The status number the page gets is the ordinal: NO_RESULT 0, OK 1. */
    public enum Status { NO_RESULT, OK, INVALID_ACTION, JSON_EXCEPTION, ERROR }

    private final Status status;
    private final Object message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this.status = status;
        this.message = JSONObject.NULL;
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message;
    }

    /** Keeps the page's callbacks for results that come later. */
    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    /** {"status":N,"message":...,"keepCallback":bool} */
    public String getJSONString() {
        try {
            JSONObject json = new JSONObject();
            // The ordinals here give INVALID_ACTION, JSON_EXCEPTION and ERROR the numbers 2, 3 and
            // 4. Cordova 2.x's Status lists more members before them, so there they are 7, 8 and
            // 9.
            json.put("status", status.ordinal());
            json.put("message", message);
            json.put("keepCallback", keepCallback);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
