package com.brivazo.wtpipeline;

/**
 * 流程执行器
 */
public interface Execution extends Cancelable, Context2 {

    /**
     * 执行
     */
    void next();

    /**
     * 等待
     */
    void awaitFinish();

    /**
     * 取消
     */
    @Override
    void cancel();

}
