/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.CordovaInterface (the fork is not
 * served). What a plugin sees of its host: the activity, the web container that performs the
 * screen's actions, activity results, and host messages.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface;

public interface CordovaInterface {

    Activity getActivity();

    /** The screen that carries out the plugins' container actions; may be null. */
    MeiliWebContainerInterface getContainerDelegate();

    /** Starts an activity whose result goes to the plugin's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** A message that no plugin answered reaches the host here. */
    Object onMessage(String id, Object data);
}
