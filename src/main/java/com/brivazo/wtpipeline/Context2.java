package com.brivazo.wtpipeline;

import java.util.Map;

/**
 * 上下文
 */
public interface Context2 {

    /**
     * 获取属性
     *
     * @return 属性
     */
    Map<String, Object> getAttributes();

    /**
     * 获取结果
     *
     * @return 泛化结果
     */
    <T> T getResult();

    /**
     * 设置结果
     *
     * @param result 结果
     * @param <T>    泛化结构
     */
    <T> void setResult(T result);

}
