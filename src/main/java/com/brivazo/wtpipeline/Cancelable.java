package com.brivazo.wtpipeline;

/**
 * 可取消对象
 */
public interface Cancelable {

    /**
     * 取消
     */
    void cancel();

}
