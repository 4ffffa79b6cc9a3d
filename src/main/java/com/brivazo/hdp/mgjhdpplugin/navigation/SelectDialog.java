/*
 * Builds the drop menu as a vertical white list of text rows, one per JSON object in the items
 * array. Each row dismisses the dialog and opens its URL through UriNavigator with the Cordova
 * activity.
 */
package com.brivazo.hdp.mgjhdpplugin.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellano.uri.UriNavigator;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The navigation bar's drop menu: one row per item ({"title", "url"}); a tap closes the menu and
 * opens the item's URL. The menu comes as a list of items or as {"items": [...]}.
 */
public class SelectDialog extends Dialog {

    private final CordovaInterface cordova;

    public SelectDialog(Activity activity, int theme, JSONObject selectInfo, CordovaInterface cordova) {
        // A missing "items" key gives null, which the loop below treats as an empty menu.
        this(activity, theme, selectInfo.optJSONArray("items"), cordova);
    }

    public SelectDialog(Activity activity, int theme, JSONArray items, CordovaInterface cordova) {
        super(activity, theme);
        this.cordova = cordova;
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xFFFFFFFF);
        // This is 12 dp in pixels. At density 2 it is 24, so rows get 24 px above and below and 48
        // px at the sides.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; items != null && i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            // Entries that are not JSON objects get no row.
            if (item == null) {
                continue;
            }
            TextView row = new TextView(activity);
            // optString gives "" when the title is missing.
            row.setText(item.optString("title"));
            row.setTextColor(0xFF333333);
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before navigating; a missing url reaches openUri as "".
                    dismiss();
                    UriNavigator.openUri(SelectDialog.this.cordova.getActivity(), item.optString("url"));
                }
            });
            menu.addView(row);
        }
        setContentView(menu);
    }
}
