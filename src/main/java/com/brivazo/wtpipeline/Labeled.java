package com.brivazo.wtpipeline;

/**
 * 标签接口
 */
public interface Labeled {

    /**
     * 获取标签
     *
     * @return 标签
     */
    String getLabel();

}
