/*
 * Inflates the switch row layout, finds its title and switch button, and binds an AMRowSwitch's
 * title and on state to them. Switch changes go to a switch_listener from the row values if
 * present, otherwise to the row itself. A long press shows the row's tip as a toast. genView, or
 * bindView with a view from the same layout, must run before bindData.
 */
package com.brivazo.appmate.v2.base.model.ui.rowviewimpl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivazo.appmate.AppmateResources;
import com.brivazo.appmate.v2.base.model.row.AMRowSwitch;
import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;
import com.brivazo.appmate.v2.base.unit.RowUnit;
import com.brivazo.widget.switchbutton.SwitchButton;

public class AMRowSwitchViewImpl implements RowViewGenerator {

    protected String mTitle;
    protected boolean mStatus;

    protected AMRowSwitch.PageItemSwitch mSwitchListener;

    public View mContentView;
    protected TextView mTextTv;
    protected SwitchButton mSwitchBtn;

    @Override
    public View genView(Context context) {
        // Inflating with a null parent means layout params declared on the layout root are not
        // applied.
        View switchView = LayoutInflater.from(context).inflate(AppmateResources.LayoutRes.switch_row_ly, null);

        bindView(switchView);

        return mContentView;
    }

    /**
     * Looks up the title and switch by id; a view without those ids leaves the fields null and
     * bindData then fails.
     */
    public void bindView(View view) {
        mContentView = view;
        mTextTv = (TextView) mContentView.findViewById(AppmateResources.IdRes.row_title);
        mSwitchBtn = (SwitchButton) mContentView.findViewById(AppmateResources.IdRes.switch_btn);
    }

    @Override
    public void bindData(RowUnit AMRowUnit) {
        final AMRowSwitch row = (AMRowSwitch) AMRowUnit;

        mTitle = (String) row.getValue("title", "");
        // An absent on value defaults to false, so the switch shows OFF.
        mStatus = (boolean) row.getValue("on", false);
        mSwitchListener = (AMRowSwitch.PageItemSwitch) row.getValue("switch_listener", null);

        mTextTv.setText(mTitle);
        mSwitchBtn.setStatus(mStatus ? SwitchButton.STATUS.ON : SwitchButton.STATUS.OFF);
        mSwitchBtn.setOnStatusChangeListener(new SwitchButton.OnStatusChangeListener() {
            @Override
            public void onChange(SwitchButton.STATUS status) {
                if (mSwitchListener != null) {
                    // Passes true only for STATUS.ON; any other status is reported as off.
                    mSwitchListener.onSwitchAction(mSwitchBtn, status == SwitchButton.STATUS.ON);
                } else {
                    row.onSwitchAction(mSwitchBtn, status == SwitchButton.STATUS.ON);
                }
            }
        });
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
