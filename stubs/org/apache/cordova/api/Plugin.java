/*
 * Stand-in for Cordova 2.x's org.apache.cordova.api.Plugin, which no registry serves here: the
 * base of a native plugin that the page calls by name. DroidGap sets the fields before the first
 * execute. Only the members this app calls.
 */
package org.apache.cordova.api;

import android.content.Intent;
import android.webkit.WebView;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;

public abstract class Plugin {

    public CordovaInterface cordova;
    public DroidGap ctx;
    public WebView webView;

    /** Runs action with args; the result goes back to the page at once. */
    public abstract PluginResult execute(String action, JSONArray args, String callbackId);

    /** Sends a later result to the page's success callback. */
    public void success(PluginResult result, String callbackId) {
        sendToPage(result, callbackId, true);
    }

    /** Sends a later result to the page's error callback. */
    public void error(PluginResult result, String callbackId) {
        sendToPage(result, callbackId, false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onDestroy() {
    }

    private void sendToPage(PluginResult result, String callbackId, boolean ok) {
        // Here the script goes straight to the web view's loadUrl on the UI thread, whereas
        // Cordova 2.x queues plugin results through the web view for the page to collect.
        final String script = "javascript:cordova.callbackFromNative('" + callbackId + "'," + ok + ","
                + result.getJSONString() + ");";
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl(script);
            }
        });
    }
}
