/*
 * Reads the owner helper's attributes to decide x-if, x-else-if and x-else branches and to apply
 * bindings. Each expression is parsed by the shared JSParser, bound to the clone's args and
 * evaluated. An x-for value is given the prefix "for " and its result goes to renderForList. Other
 * non-condition attributes are passed by key to applyScript.
 */
package com.brivazo.xcore.ui.cssnode;

import android.text.TextUtils;

import com.brivazo.xcore.jsParser.JSExpression;
import com.brivazo.xcore.jsParser.JSParser;
import com.brivazo.xcore.jsParser.JSValue;

import java.util.Map;

class ConditionHelper {
    private CloneHelper owner;

    ConditionHelper(CloneHelper node) {
        owner = node;
    }

    /**
     * x-if wins over x-else-if when both are present; a bare x-else always passes, and a missing
     * or empty script also passes.
     */
    boolean evaluateCondition(Map<String, Object> args) {
        Map<String, String> attributes = owner.getAttributes();
        String script = null;
        if (attributes.containsKey("x-if")) {
            script = attributes.get("x-if");
        } else if (attributes.containsKey("x-else-if")) {
            script = attributes.get("x-else-if");
        } else if (attributes.containsKey("x-else")) {
            return true;
        }
        if (!TextUtils.isEmpty(script)) {
            JSExpression expr = JSParser.getInstance().parse(script);
            expr.bind(args);
            return !expr.evaluate().toBoolean();
        }
        return true;
    }

    boolean hasCondition() {
        Map<String, String> attributes = owner.getAttributes();
        return attributes.containsKey("x-if")
                || attributes.containsKey("x-else-if")
                || attributes.containsKey("x-else");
    }

    /**
     * x-if is left out, so a sibling with x-if ends the run of else siblings that cloneChildAt
     * skips.
     */
    boolean hasElse() {
        Map<String, String> attributes = owner.getAttributes();
        return attributes.containsKey("x-else-if")
                || attributes.containsKey("x-else");
    }

    void applyAttributes(Map<String, Object> args) {
        Map<String, String> attributes = owner.getAttributes();
        if (owner.forLoop && attributes.containsKey("x-for")) {
            // The stored value gets the prefix "for " so the parser reads it as a loop; the result
            // must carry items and parameters for renderForList.
            String expr = "for " + attributes.get("x-for");
            JSExpression program = JSParser.getInstance().parse(expr);
            program.bind(args);
            JSValue value = program.evaluate();
            owner.renderForList(value);
        } else {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                //skip for condition attributes
                if ("x-if".equals(entry.getKey())
                        || "x-else-if".equals(entry.getKey())
                        || "x-else".equals(entry.getKey())) {
                    continue;
                }
                JSExpression program = JSParser.getInstance().parse(entry.getValue());
                program.bind(args);
                JSValue value = program.evaluate();
                owner.applyScript(entry.getKey(), value);
            }
        }
    }

}
