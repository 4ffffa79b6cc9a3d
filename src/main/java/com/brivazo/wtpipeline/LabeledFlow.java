package com.brivazo.wtpipeline;

/**
 * 带标签流接口
 */
public interface LabeledFlow extends Flow {

    /**
     * 恢复进程
     */
    void resume();

    /**
     * 跳转至指定标记
     *
     * @param label 标签
     */
    void jumpTo(String label);
}
