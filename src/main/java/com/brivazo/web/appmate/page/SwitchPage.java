/*
 * Shows three switch rows and a button row that reopens the last web page URL held by
 * SessionManager. The click handler reads only the first switch. When that switch is on, the
 * button adds _xcore=1 to the page in the url query parameter. It then posts a CloseActEvent so
 * the tracked web activity is finished, and opens the resulting URI.
 */
package com.brivazo.web.appmate.page;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixronex.eventbus.EventBusHolder;
import com.ixronex.utils.ApplicationContextGetter;
import com.bellano.uri.UriNavigator;
import com.brivazo.appmate.v2.base.model.page.list.AMListPage;
import com.brivazo.appmate.v2.base.model.page.list.Section;
import com.brivazo.appmate.v2.base.model.row.AMRowPage;
import com.brivazo.appmate.v2.base.unit.RowUnit;
import com.brivazo.web.appmate.session.CloseActEvent;
import com.brivazo.web.appmate.session.SessionManager;

public class SwitchPage extends AMListPage{

    public SwitchPage(Bundle data) {
        super(data);
    }

    @Override
    public void initSection() {

        ApplicationContextGetter.instance().get().getResources();

        //各种开关
        final Section switchSection = new Section();
        // Order matters: the click handler reads the row at index 0, so enable_xcore must stay
        // first.
        switchSection.add("enable_xcore", null);
        switchSection.add("enable_off_line", null);
        switchSection.add("enable_ssr", null);
        addSection(switchSection);
        addSection(
                new Section().add(
                        "list_page_item",
                        new AMRowPage.RowPageBuild().setTitle("使用以上配置重新打开当前页面").setOnItemClick(
                                new AMRowPage.PageItemClick() {
                                    @Override
                                    public void onClickAction(View v) {
                                        String lastUrl = SessionManager.getInstance().getLastUrl();
                                        RowUnit rowUnit = switchSection.getRowFromIndex(0);
                                        // Without a recorded URL or a first switch row, the click
                                        // does nothing.
                                        if (!TextUtils.isEmpty(lastUrl) && rowUnit != null) {
                                            boolean isXCoreEnabled = (boolean) rowUnit.getValue("on", true);
                                            Uri uri = Uri.parse(lastUrl);
                                            if (isXCoreEnabled) {
                                                //加上xcore标志
                                                String sourceUrl = uri.getQueryParameter("url");
                                                if (!TextUtils.isEmpty(sourceUrl)) {
                                                    Uri xcoreUrl = Uri.parse(sourceUrl).buildUpon().appendQueryParameter("_xcore", "1").build();
                                                    uri = uri.buildUpon().
                                                            clearQuery().
                                                            appendQueryParameter("url", xcoreUrl.toString()).build();
                                                }
                                            }
                                            // Posted before navigation so bus subscribers such as
                                            // XCoreIndexPage.closeCurrenAct finish the previously
                                            // tracked web activity.
                                            EventBusHolder.getBus().post(new CloseActEvent());
                                            UriNavigator.openUri(v.getContext(), uri.toString(),null, true);
                                        }
                                    }
                                }).build()));
    }
}
