/*
 * Activity that only hosts an alert naming an event id that failed validation, and finishes when
 * the alert is left by any button or by cancel. The negative button writes true under that id into
 * TrackEventValidator's prefs, which mutes later prompts for it, so that validator's init must
 * have run first.
 */
package com.brivazo.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a prompt for an event that failed validation.
 */
public class TrackEventValidatorAct extends Activity {
    /**
     * Extra key shared with TrackEventValidator, which puts the event id under it.
     */
    static String eventIdExtra = "event_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String eventId = getIntent().getStringExtra(eventIdExtra);

        String message = "  检测到事件ID为「" + eventId + "」的E事件打点未被统计，请前往打点统计平台进行记录，完成后重启APP进行校验~";
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("  发现未统计E事件埋点！")
                .setMessage(message)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes without muting, so this id can prompt again later.
                        finish();
                    }
                })
                .setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackEventValidator.getInstance().prefs.edit().putBoolean(eventId, true).apply();
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();

        // A freshly created dialog is not showing yet, so it is shown here.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
