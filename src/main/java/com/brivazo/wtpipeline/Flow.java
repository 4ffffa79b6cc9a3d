package com.brivazo.wtpipeline;

/**
 * 上下文基础
 */
public interface Flow extends Context2 {

    /**
     * 执行
     */
    void proceed();

    /**
     * 添加可取消点
     *
     * @param cancelable 取消点
     */
    void addCancelable(Cancelable cancelable);

}
