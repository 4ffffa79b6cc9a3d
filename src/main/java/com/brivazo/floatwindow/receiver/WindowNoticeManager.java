/*
 * Wraps a broadcast receiver that calls the NoticeListener's onCameraOpen when it receives the
 * "com.brivazo.cameraopen" action. It can also unregister that receiver. unregister does nothing
 * while no receiver is held.
 */
package com.brivazo.floatwindow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WindowNoticeManager {

    private Context context;
    private CameraOpenReceiver receiver;
    private NoticeListener listener;

    public void unregister(){
        // Exceptions from unregisterReceiver are printed and swallowed, so a repeated call does
        // not propagate an error. Android throws IllegalArgumentException when the receiver is not
        // registered.
        try{
            if(receiver != null){
                context.unregisterReceiver(receiver);
            }
        } catch(Exception e){
            e.printStackTrace();
        }

    }



    public interface NoticeListener{
        void onCameraOpen();
    }


    class CameraOpenReceiver extends BroadcastReceiver{
        WindowNoticeManager manager = WindowNoticeManager.this;
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the camera-open action reaches the listener, and other actions are ignored. The
            // listener is read through the outer manager, so the one set there at delivery time is
            // used.
            if(intent.getAction().equals("com.brivazo.cameraopen")){
                Log.d("WindowNoticeMan", "onReceive: ");
            if(manager.listener!=null){
                manager.listener.onCameraOpen();
            }
            }
        }
    }
}
