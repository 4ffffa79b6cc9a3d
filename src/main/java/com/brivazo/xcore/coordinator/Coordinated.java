package com.brivazo.xcore.coordinator;

/**
 * A node that takes part in coordination: nodes with the same affinity react to each other's
 * scrolls and touches.
 */
public interface Coordinated {
    String coordinatorAffinity();

    String coordinatorTag();

    CoordinatorTreatment coordinatorTreatment();
}
