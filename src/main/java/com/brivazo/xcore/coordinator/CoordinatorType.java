package com.brivazo.xcore.coordinator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The coordinator-type attribute: which actions a sponsor passes on, such as "scroll touch".
 */
public class CoordinatorType {
    private final String types;
    private final Set<String> typeSet;

    public CoordinatorType(String types) {
        this.types = types;
        this.typeSet = new HashSet<>(Arrays.asList(types.trim().split("[\\s,|]+")));
    }

    public String getTypes() {
        return types;
    }

    public boolean hasType(String type) {
        return typeSet.contains(type);
    }
}
