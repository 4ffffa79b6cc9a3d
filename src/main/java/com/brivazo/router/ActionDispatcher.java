/*
 * resolve and dispatch both ask the package manager which activity of this app handles ACTION_VIEW
 * for the URI. resolve only reports whether such an activity exists. dispatch builds an explicit
 * intent to it from a ShareAction's settings and starts it from that action's context.
 */
package com.brivazo.router;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.ixronex.utils.ApplicationContextGetter;

/**
 * The app's URI router: an action names a page by its URI, and the dispatcher opens the screen of
 * this app whose intent filter takes that URI.
 */
public class ActionDispatcher {

    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * The URI as this app opens it: the URI itself when one of its screens takes it, else null.
     */
    public String resolve(String uri) {
        // When a screen matches, the URI is returned unchanged, not rewritten.
        return resolve(ApplicationContextGetter.instance().get(), Uri.parse(uri)) == null ? null : uri;
    }

    private static String resolve(Context context, Uri uri) {
        // setPackage limits matching to this app, so a URI that only other apps handle gives null.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info == null || info.activityInfo == null ? null : info.activityInfo.name;
    }

    /**
     * Opens the action's screen; false when no screen of this app takes its URI.
     */
    public boolean dispatch(ShareAction action) {
        Context context = action.context;
        String target = resolve(context, action.uri);
        if (target == null) {
            return false;
        }
        // Naming the found activity as the component starts exactly that screen, instead of
        // resolving the intent again.
        Intent intent = new Intent(Intent.ACTION_VIEW, action.uri)
                .setComponent(new ComponentName(context.getPackageName(), target))
                .addFlags(action.flags)
                .putExtras(action.extras);
        if (action.clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added in that case whatever newTask says.
        if (action.newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // requestCode starts at -1, so a result is requested only after setRequestCode is
            // given zero or more.
            if (action.requestCode >= 0) {
                activity.startActivityForResult(intent, action.requestCode);
            } else {
                activity.startActivity(intent);
            }
            // The transition is overridden only when at least one animation id is non-zero; a zero
            // on the other side is still passed through.
            if (action.enterAnim != 0 || action.exitAnim != 0) {
                activity.overridePendingTransition(action.enterAnim, action.exitAnim);
            }
        } else {
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * One navigation: the URI to open, from which context, and how.
     */
    public static class ShareAction {
        final Context context;
        final Uri uri;
        /**
         * Extras accumulate across putExtras calls; a key given twice keeps the later value.
         */
        final Bundle extras = new Bundle();
        int flags;
        boolean clearTop;
        boolean newTask;
        int enterAnim;
        int exitAnim;
        int requestCode = -1;

        public ShareAction(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        public ShareAction putExtras(Bundle bundle) {
            extras.putAll(bundle);
            return this;
        }

        public ShareAction addFlags(int flags) {
            // Flags are ORed, so repeated addFlags calls combine rather than replace each other.
            this.flags |= flags;
            return this;
        }

        public ShareAction setClearTop(boolean clearTop) {
            this.clearTop = clearTop;
            return this;
        }

        public ShareAction setNewTask(boolean newTask) {
            this.newTask = newTask;
            return this;
        }

        public ShareAction setEnterAnim(int enterAnim) {
            this.enterAnim = enterAnim;
            return this;
        }

        public ShareAction setExitAnim(int exitAnim) {
            this.exitAnim = exitAnim;
            return this;
        }

        public ShareAction setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }
}
