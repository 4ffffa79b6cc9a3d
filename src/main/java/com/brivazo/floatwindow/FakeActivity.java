package com.brivazo.floatwindow;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started from the home-screen float icon: starting it brings the app's task to the front, then it
 * closes itself at once.
 */
public class FakeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        overridePendingTransition(0, 0);
    }
}
