/*
 * Creates the page's root view for the body node and keeps the page's coordinated responders and
 * sponsors in two lists, adding each one once. A sponsor's scroll position, or a touch turned into
 * a position relative to the sponsor, is passed to every other responder that shares its non-null
 * affinity. The result reports whether any of those responders said it handled the move.
 */
package com.brivazo.xcore.ui.nodeimpl.body;

import android.view.MotionEvent;
import android.view.View;

import com.brivazo.xcore.coordinator.Coordinated;
import com.brivazo.xcore.coordinator.CoordinatorSponsor;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImplProxy;
import com.brivazo.xcore.ui.shadow.ShadowNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the body node to the root view, and keeps the page's coordinated nodes: an action of a
 * sponsor reaches every responder of the same affinity.
 */
public class BodyNodeImplProxy extends ViewNodeImplProxy<BodyNodeImpl, IViewDelegate> {
    /**
     * Nodes that react to a sponsor's movement; contains() is checked before adding, so
     * registering twice keeps a single entry.
     */
    private final List<Coordinated> responders = new ArrayList<>();
    private final List<CoordinatorSponsor> sponsors = new ArrayList<>();

    public BodyNodeImplProxy(CoreContext context, ShadowNode shadowNode) {
        super(context, shadowNode);
    }

    @Override
    protected BodyNodeImpl createView(CoreContext coreContext) {
        return new BodyNodeImpl(coreContext.getContext(), this);
    }

    public void addCoordinatorResponder(Coordinated responder) {
        if (!responders.contains(responder)) {
            responders.add(responder);
        }
    }

    public void removeCoordinatorResponder(Coordinated responder) {
        responders.remove(responder);
    }

    public void addCoordinatorSponsor(CoordinatorSponsor sponsor) {
        if (!sponsors.contains(sponsor)) {
            sponsors.add(sponsor);
        }
    }

    public void removeCoordinatorSponsor(CoordinatorSponsor sponsor) {
        sponsors.remove(sponsor);
    }

    /** A sponsor scrolled to (x, y); returns whether any responder reacted. */
    public boolean dispatchNestedAction(String action, Coordinated sponsor, int x, int y) {
        boolean handled = false;
        // The loop walks over a copy, so a responder may register or remove itself inside
        // onNestedScroll without breaking the iteration.
        for (Coordinated responder : new ArrayList<>(responders)) {
            // The sponsor is skipped even when it is also a responder, so it never reacts to its
            // own movement.
            if (responder != sponsor && sameAffinity(responder, sponsor)) {
                // The non-short-circuit |= makes every matching responder get the call, even after
                // an earlier one has handled it.
                handled |= responder.coordinatorTreatment().onNestedScroll(sponsor, x, y);
            }
        }
        return handled;
    }

    /** A sponsor was touched: responders react as to a scroll by the touch's distance from the sponsor. */
    public boolean dispatchNestedAction(String action, Coordinated sponsor, MotionEvent event) {
        // Only a node impl has a view to measure the touch against; any other sponsor gets false.
        if (!(sponsor instanceof com.brivazo.xcore.ui.nodeimpl.INodeImpl)) {
            return false;
        }
        View view = ((com.brivazo.xcore.ui.nodeimpl.INodeImpl) sponsor).getView();
        int[] location = new int[2];
        // Screen coordinates make raw touch values relative to the sponsor: with the sponsor at
        // (100, 300) on screen and a touch at (150, 420), responders get (50, 120).
        view.getLocationOnScreen(location);
        return dispatchNestedAction(action, sponsor,
                (int) (event.getRawX() - location[0]), (int) (event.getRawY() - location[1]));
    }

    private static boolean sameAffinity(Coordinated a, Coordinated b) {
        // A responder with a null affinity never matches, even a sponsor whose affinity is also
        // null.
        return a.coordinatorAffinity() != null && a.coordinatorAffinity().equals(b.coordinatorAffinity());
    }
}
