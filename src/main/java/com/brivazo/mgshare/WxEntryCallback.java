/*
 * Lifecycle hooks an implementer receives: create with saved state, resume, destroy.
 */
package com.brivazo.mgshare;

import android.os.Bundle;

public interface WxEntryCallback {

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onDestroy();

}
