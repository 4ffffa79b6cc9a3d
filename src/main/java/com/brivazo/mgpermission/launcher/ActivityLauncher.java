/*
 * Abstraction for starting an activity from a held context.
 */
package com.brivazo.mgpermission.launcher;

import android.content.Context;
import android.content.Intent;

public interface ActivityLauncher {

    Context getContext();

    void startActivity(Intent intent);
}
