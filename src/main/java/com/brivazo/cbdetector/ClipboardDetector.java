package com.brivazo.cbdetector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.brivazo.houstonsdk.HoustonStub;

/**
 * Watches what the app itself puts on the clipboard, so a share text it copied is not taken for
 * one copied elsewhere, and offers goods shares as text to paste ("clip share"): on when the
 * config group "share" has clipShare true.
 */
public class ClipboardDetector {
    private static ClipboardDetector instance;

    private final Context context;
    private final HoustonStub<Boolean> enabled = new HoustonStub<>("share", "clipShare", Boolean.class, false);
    private String copiedText;

    private ClipboardDetector(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClipboardDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardDetector(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return Boolean.TRUE.equals(enabled.getEntity());
    }

    /** The text the app is about to copy. */
    public void markCopiedText(String text) {
        copiedText = text;
    }

    /** Shows the share text; confirming copies it for pasting into the chat app. */
    public void showClipShareDialog(Activity activity, CharSequence message, final String shareContent) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            markCopiedText(shareContent);
                            clipboard.setPrimaryClip(ClipData.newPlainText("share_text", shareContent));
                        }
                    }
                })
                .show();
    }
}
