package com.ixronex.net;

/**
 * 类型转换器
 * @param <F> 待转换的类型
 * @param <T> 转换后的类型
 */
public interface Converter<F, T> {

    /**
     * 实现类型转换逻辑
     * @param from 待转换的内容
     * @return 转换后的内容
     */
    T convert(F from);
}
