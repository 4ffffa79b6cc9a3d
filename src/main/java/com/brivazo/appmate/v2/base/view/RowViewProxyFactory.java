package com.brivazo.appmate.v2.base.view;

import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;

/**
 * AppMate Row 代理工厂
 */
public interface RowViewProxyFactory {


    /**
     * 创建row代理View的生成器
     * @param rowName row名称
     * @return Row生成器类
     */
    RowViewGenerator createRowViewProxy(String rowName);
}
