package com.brivazo.componentizationframework.core.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixronex.utils.ApplicationContextGetter;
import com.brivazo.componentizationframework.template.data.TemplateMatchData;
import com.brivazo.componentizationframework.template.data.TemplateMatchWrapperData;
import com.brivazo.houstonsdk.HoustonStub;
import com.brivazo.componentizationframework.template.tools.TemplateMatcher;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The mock template URLs set per bizDomain (debug), kept in the "lego_template_mock" preferences:
 * a bizDomain with one renders from that URL instead of its template. Also the rows of the mock
 * screen: every bizDomain the template matcher knows, with its URL.
 */
public final class LegoTemplateDataKeeper {

    private static final LegoTemplateDataKeeper INSTANCE = new LegoTemplateDataKeeper();

    private final List<LegoTemplateManagerAct.ListItem> mItems = new ArrayList<>();

    private LegoTemplateDataKeeper() {
    }

    public static LegoTemplateDataKeeper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return ApplicationContextGetter.instance().get().getSharedPreferences("lego_template_mock", Context.MODE_PRIVATE);
    }

    public boolean isUseMock(String bizDomain) {
        return !TextUtils.isEmpty(getMockUrl(bizDomain));
    }

    /** The mock URL set for the bizDomain, or null. */
    public String getMockUrl(String bizDomain) {
        return TextUtils.isEmpty(bizDomain) ? null : preferences().getString(bizDomain, null);
    }

    public void useMock(String bizDomain, String url) {
        if (!TextUtils.isEmpty(bizDomain) && !TextUtils.isEmpty(url)) {
            preferences().edit().putString(bizDomain, url).commit();
        }
    }

    public void cancelMock(String bizDomain) {
        if (!TextUtils.isEmpty(bizDomain)) {
            preferences().edit().remove(bizDomain).commit();
        }
    }

    /** Reloads the rows: the bizDomains of the matcher's files and Houston config. */
    public void requestData() {
        Set<String> domains = new LinkedHashSet<>();
        for (String file : TemplateMatcher.getInstance().getLocalFileNames()) {
            addDomains(domains, TemplateMatcher.loadMatchConfig(file));
        }
        for (HoustonStub<TemplateMatchWrapperData> stub : TemplateMatcher.getInstance().getHoustonMap().values()) {
            addDomains(domains, stub.getEntity());
        }
        mItems.clear();
        for (String domain : domains) {
            LegoTemplateManagerAct.ListItem item = new LegoTemplateManagerAct.ListItem();
            item.bizDomain = domain;
            item.url = getMockUrl(domain);
            mItems.add(item);
        }
    }

    private static void addDomains(Set<String> domains, TemplateMatchWrapperData data) {
        if (data != null) {
            for (TemplateMatchData match : data.getTemplateMatch()) {
                if (!TextUtils.isEmpty(match.bizDomain)) {
                    domains.add(match.bizDomain);
                }
            }
        }
    }

    public int size() {
        return mItems.size();
    }

    public LegoTemplateManagerAct.ListItem get(int index) {
        return mItems.get(index);
    }
}
