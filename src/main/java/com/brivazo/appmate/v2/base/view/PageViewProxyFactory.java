package com.brivazo.appmate.v2.base.view;

import com.brivazo.appmate.v2.base.proxy.PageViewGenerator;

/**
 * AppMate page 代理工厂
 */
public interface PageViewProxyFactory {

    /**
     * 创建page代理View的生成器
     * @param pageName page名
     * @return  page生成器类
     */
    PageViewGenerator createPageViewProxy(String pageName);
}
