/*
 * Reuses the page row layout, view caching and click handling of AMRowPageViewImpl, then shows the
 * row's selected option as the subtitle and its tip on long press.
 */
package com.brivazo.appmate.v2.base.model.ui.rowviewimpl;

import android.view.View;
import android.widget.Toast;

import com.brivazo.appmate.v2.base.model.row.AMRowOption;
import com.brivazo.appmate.v2.base.unit.RowUnit;

public class AMRowOptionViewImpl extends AMRowPageViewImpl {

    protected String mCurrentOption;

    @Override
    public void bindData(RowUnit AMRowUnit) {
        // The parent binds first, so the subtitle set next replaces whatever the parent applied,
        // even when the option is empty.
        super.bindData(AMRowUnit);
        final AMRowOption row = (AMRowOption) AMRowUnit;
        mCurrentOption = (String) row.getValue("selectedOption", "");
        // subtitle as current option
        mSubTitleTv.setText(mCurrentOption);
        // long press to show the tip of this row
        mContentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(v.getContext(), row.genTipStr(), Toast.LENGTH_LONG).show();
                return true;
            }
        });
    }
}
