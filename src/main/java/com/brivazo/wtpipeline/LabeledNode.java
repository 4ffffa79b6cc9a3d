/*
 * Pipeline step that receives the flow and chooses how it continues.
 */
package com.brivazo.wtpipeline;

/**
 * 带标签管道结点接口
 */
public interface LabeledNode extends Labeled {

    void handle(LabeledFlow flow);

}
