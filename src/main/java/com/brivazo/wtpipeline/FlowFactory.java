package com.brivazo.wtpipeline;

/**
 * Flow工厂
 */
public interface FlowFactory {

    /**
     * 构造Execution
     *
     * @return Execution
     */
    Execution newExecution();

}
