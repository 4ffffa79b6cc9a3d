/*
 * Changes only convert, so DefaultTask's answers arrive as a decoded Bitmap.
 */
package com.brivazo.xcore.net.impl;

import android.graphics.BitmapFactory;

import com.brivazo.xcore.net.NetRequest;
import com.brivazo.xcore.ui.CoreContext;

/**
 * Fetches an image: the answer is the decoded Bitmap.
 */
public class ImageTask extends DefaultTask {
    public ImageTask(CoreContext context, NetRequest request) {
        super(context, request);
    }

    @Override
    protected Object convert(byte[] body) {
        // BitmapFactory gives null for bytes it cannot decode, which deliver reports as "no
        // answer".
        return BitmapFactory.decodeByteArray(body, 0, body.length);
    }
}
