/*
 * Keeps a label and a checked flag for each option. setData rebuilds both from the "data"
 * attribute, and the SET_MULTIPLE attribute switches between single and multiple choice. A tap
 * opens a dialog: a multi-choice list with an OK button, or a single-choice list that closes on a
 * pick. Every pick goes through choose, which updates the flags and posts the event with all
 * chosen indexes.
 */
package com.brivazo.xcore.ui.nodeimpl.select;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.cssnode.CSSSelectNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImplProxy;
import com.brivazo.xcore.ui.shadow.ShadowNode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a select: a container that, tapped, offers the options of its "data" attribute
 * ({"options": [...], "selected": [...]}) and reports the choice as onSingleChange or, with
 * "multiple", onMultipleChange.
 */
public class SelectNodeImpl extends ViewNodeImpl {
    /**
     * Parallel to checked, with the same length. Both start empty, so a tap does nothing until
     * data arrives.
     */
    private String[] options = new String[0];
    private boolean[] checked = new boolean[0];
    private boolean multiple;

    public SelectNodeImpl(Context context, INodeImplProxy presenter) {
        super(context, presenter);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoices();
            }
        });
    }

    public static INodeImpl createView(CoreContext context, ShadowNode node) {
        return new ViewNodeImplProxy<SelectNodeImpl, IViewDelegate>(context, node) {
            @Override
            protected SelectNodeImpl createView(CoreContext coreContext) {
                return new SelectNodeImpl(coreContext.getContext(), this);
            }

            @Override
            public void doSetAttr(Operator operator) {
                super.doSetAttr(operator);
                // Without a node there is no attribute to read.
                if (mShadowNode == null) {
                    return;
                }
                Object value = mShadowNode.getAttribute(operator);
                if (operator == CSSSelectNode.OperatorType.SET_DATA && value instanceof JSONObject) {
                    mViewImpl.setData((JSONObject) value);
                } else if (operator == CSSSelectNode.OperatorType.SET_MULTIPLE) {
                    // Only a Boolean true enables multiple choice; null, strings and every other
                    // value leave it single.
                    mViewImpl.multiple = Boolean.TRUE.equals(value);
                }
            }
        };
    }

    void setData(JSONObject data) {
        JSONArray list = data.optJSONArray("options");
        // Missing "options" gives zero options, which also clears the selection.
        int count = list == null ? 0 : list.length();
        options = new String[count];
        checked = new boolean[count];
        for (int i = 0; i < count; i++) {
            Object option = list.opt(i);
            // An object option shows its "text" (empty when that is absent), and any other value
            // shows as its string form, so 5 becomes "5".
            options[i] = option instanceof JSONObject ? ((JSONObject) option).optString("text") : String.valueOf(option);
        }
        JSONArray selected = data.optJSONArray("selected");
        for (int i = 0; selected != null && i < selected.length(); i++) {
            // Entries that are not ints read as -1 and are skipped, as are indexes out of range.
            // Duplicates just set the same flag again.
            int index = selected.optInt(i, -1);
            if (index >= 0 && index < count) {
                checked[index] = true;
            }
        }
    }

    /**
     * Returns the checked indexes in ascending order: flags {false, true, false, true} give [1,
     * 3].
     */
    int[] chosen() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                indexes.add(i);
            }
        }
        int[] result = new int[indexes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = indexes.get(i);
        }
        return result;
    }

    void choose(int which) {
        for (int i = 0; i < checked.length; i++) {
            // Multiple mode flips only the tapped option. Single mode leaves exactly one option
            // set: tapping 2 of 4 gives {false, false, true, false}.
            checked[i] = multiple ? (i == which ? !checked[i] : checked[i]) : i == which;
        }
        String event = multiple ? "onMultipleChange" : "onSingleChange";
        // The same name serves as both the posted event and the event's type.
        mPresenter.postEvent(event, new Object[]{new SelectNodeEvent(event, chosen())});
    }

    void showChoices() {
        if (options.length == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (multiple) {
            // The dialog tracks its own copy of the flags, while this view's flags change through
            // choose on each click. OK only closes the dialog.
            builder.setMultiChoiceItems(options, checked.clone(), new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    choose(which);
                }
            }).setPositiveButton(android.R.string.ok, null);
        } else {
            // In single mode the last checked index is preselected, so if the data selected
            // several, the highest wins; -1 preselects none.
            int current = -1;
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    current = i;
                }
            }
            builder.setSingleChoiceItems(options, current, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    choose(which);
                    // A single pick ends the dialog at once.
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }
}
