package com.brivazo.wtpipeline;

/**
 * 管道结束处理类
 */
public interface FlowHandler extends Labeled {

    /**
     * 管道结束数据处理
     *
     * @param flow Flow
     */
    void handle(Flow flow);

}
