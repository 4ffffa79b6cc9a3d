/*
 * Checks how a labelled Pipeline runs. Nodes run in list order, a node can jump ahead by label,
 * and the FlowHandler labelled "end" runs after the nodes. The ran list records each label as it
 * runs. Each test builds a Pipeline, takes an Execution, starts it with next and then blocks on
 * awaitFinish.
 */
package com.brivazo.wtpipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brivazo.wtpipeline.exception.DuplicateLabelException;
import com.brivazo.wtpipeline.exception.NoLabelFindedException;
import com.brivazo.wtpipeline.impl.Pipeline;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PipelineTest {

    private final List<String> ran = new ArrayList<>();

    /**
     * Builds a node that records its label, then jumps to the label given in jump, or proceeds
     * when jump is null.
     */
    private LabeledNode node(final String label, final String jump) {
        return new LabeledNode() {
            public String getLabel() { return label; }
            public void handle(LabeledFlow flow) {
                ran.add(label);
                if (jump != null) flow.jumpTo(jump); else flow.proceed();
            }
        };
    }

    private final FlowHandler handler = new FlowHandler() {
        public String getLabel() { return "end"; }
        public void handle(Flow flow) {
            ran.add("end");
            flow.proceed();
        }
    };

    @Test
    public void nodesRunInOrderThenHandler() throws Exception {
        Execution run = new Pipeline(Arrays.asList(node("a", null), node("b", null), node("c", null)), handler)
                .newExecution();
        run.next();
        run.awaitFinish();
        assertEquals(Arrays.asList("a", "b", "c", "end"), ran);
    }

    @Test
    public void jumpToSkipsAhead() throws Exception {
        Execution run = new Pipeline(Arrays.asList(node("a", "c"), node("b", null), node("c", "end")), handler)
                .newExecution();
        run.next();
        run.awaitFinish();
        assertEquals(Arrays.asList("a", "c", "end"), ran);
    }

    @Test
    public void duplicateAndUnknownLabelsRaise() throws Exception {
        try {
            new Pipeline(Arrays.asList(node("a", null), node("a", null)), handler);
            fail();
        } catch (DuplicateLabelException expected) {
        }
        try {
            // The handler's label also counts, so a node labelled "end" clashes with it.
            new Pipeline(Arrays.asList(node("end", null)), handler);
            fail();
        } catch (DuplicateLabelException expected) {
        }
        try {
            // An unknown jump target is found only when the run reaches it, not when the pipeline
            // is built; comparing exact classes means a subclass would fail the test.
            new Pipeline(Arrays.asList(node("a", "nowhere")), handler).newExecution().next();
            fail();
        } catch (Exception e) {
            assertEquals(NoLabelFindedException.class, e.getClass());
        }
    }
}
