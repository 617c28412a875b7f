/*
 * Stand-in for Cordova 2.x's org.apache.cordova.DroidGap, which no registry serves here: the
 * activity that shows the page in the web view appView, reads the plugin registry
 * res/xml/config.xml and runs the page's plugin calls (the JS half is asset www/phonegap.js).
 * Only the members this app calls.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class DroidGap extends Activity implements CordovaInterface {

    private static final String TAG = "DroidGap";

    public WebView appView;

    /** Plugin class names by the name the page calls them. */
    private final Map<String, String> pluginClasses = new HashMap<String, String>();
    private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
    private Plugin activityResultPlugin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new WebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.addJavascriptInterface(new Bridge(), "_cordovaNative");
        setContentView(appView);
        readPluginRegistry();
    }

    private void readPluginRegistry() {
        XmlResourceParser xml = getResources().getXml(
                getResources().getIdentifier("config", "xml", getPackageName()));
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
                    pluginClasses.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }

    /**
     * Hands the URL straight to the web view. Cordova's DroidGap first sets up the web view if
     * needed and applies launch properties, such as the background colour, from the intent extras;
     * this stub does neither.
     */
    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    /** Kept with the launching intent's extras, where the settings of this activity live. */
    public void setIntegerProperty(String name, int value) {
        getIntent().putExtra(name, value);
    }

    public Activity getActivity() {
        return this;
    }

    public void startActivityForResult(Plugin command, Intent intent, int requestCode) {
        activityResultPlugin = command;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Plugin callback = activityResultPlugin;
        activityResultPlugin = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        for (Plugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Runs the named plugin's action and returns its result as JSON. An unknown name, or a
     * plugin that throws, gives an error result.
     */
    public String exec(String service, String action, String callbackId, String jsonArgs) {
        PluginResult result;
        try {
            Plugin plugin = getPlugin(service);
            result = plugin == null
                    ? new PluginResult(PluginResult.Status.ERROR, "No plugin named " + service)
                    : plugin.execute(action, new JSONArray(jsonArgs), callbackId);
            return result.getJSONString();
        } catch (Exception e) {
            Log.e(TAG, service + "." + action, e);
            return new PluginResult(PluginResult.Status.ERROR, e.toString()).getJSONString();
        }
    }

    /** One instance per name, made on the first call. */
    private synchronized Plugin getPlugin(String service) throws Exception {
        Plugin plugin = plugins.get(service);
        String className = pluginClasses.get(service);
        if (plugin == null && className != null) {
            plugin = (Plugin) Class.forName(className).newInstance();
            plugin.cordova = this;
            plugin.ctx = this;
            plugin.webView = appView;
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** What the page's script reaches as _cordovaNative. */
    private class Bridge {
        @JavascriptInterface
        public String exec(String service, String action, String callbackId, String jsonArgs) {
            return DroidGap.this.exec(service, action, callbackId, jsonArgs);
        }
    }
}
