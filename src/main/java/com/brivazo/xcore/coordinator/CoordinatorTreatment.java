package com.brivazo.xcore.coordinator;

import android.view.View;

import com.brivazo.xcore.ui.nodeimpl.INodeImpl;

/**
 * How a node answers coordination, set by its coordinator-command attribute: "show" and "hide"
 * act at once; "hide-on-scroll" hides the view while a sponsor is scrolled away from the start,
 * and "follow-scroll" moves the view with the sponsor's scroll.
 */
public class CoordinatorTreatment {
    private final Coordinated owner;
    private String command;

    public CoordinatorTreatment(Coordinated owner) {
        this.owner = owner;
    }

    private View view() {
        return owner instanceof INodeImpl ? ((INodeImpl) owner).getView() : null;
    }

    public void executeCommand(String command) {
        View view = view();
        if ("show".equals(command) && view != null) {
            view.setVisibility(View.VISIBLE);
        } else if ("hide".equals(command) && view != null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            this.command = command;
        }
    }

    /** A sponsor of the same affinity scrolled to (x, y); returns whether this node reacted. */
    public boolean onNestedScroll(Coordinated sponsor, int x, int y) {
        View view = view();
        if (view == null || command == null) {
            return false;
        }
        if ("hide-on-scroll".equals(command)) {
            view.setVisibility(y > 0 ? View.INVISIBLE : View.VISIBLE);
            return true;
        }
        if ("follow-scroll".equals(command)) {
            view.setTranslationX(-x);
            view.setTranslationY(-y);
            return true;
        }
        return false;
    }
}
