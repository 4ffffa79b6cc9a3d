package com.brivazo.xcore.ui.nodeimpl.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * Hands each edit of an input's text to its node, which keeps the text and fires "input".
 */
public class InputEventListener implements TextWatcher {
    private final ShadowNode node;

    public InputEventListener(ShadowNode node) {
        this.node = node;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (node != null) {
            node.updateArguments("input", new Object[]{s.toString()});
        }
    }
}
