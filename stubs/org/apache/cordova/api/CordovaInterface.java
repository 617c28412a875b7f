/*
 * Stand-in for Cordova 2.x's org.apache.cordova.api.CordovaInterface, which no registry serves
 * here: what a plugin asks of the activity that hosts it. Only the members this app calls.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {

    Activity getActivity();

    /** Starts the activity; its result goes to command's onActivityResult. */
    void startActivityForResult(Plugin command, Intent intent, int requestCode);
}
