package com.brivazo.base.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brivazo.resources.R;

/**
 * The "back home" button a page asks for beside the title bar's back button: a tap brings the
 * app's launcher screen back to the front, closing the screens above it.
 */
public class LeftExtraView extends ImageView implements View.OnClickListener {

    public LeftExtraView(Context context) {
        super(context);
        setImageResource(R.drawable.back_home_icon);
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Context context = getContext();
        Intent home = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (home != null) {
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(home);
        }
    }
}
