package com.brivazo.libra.experiment;

import com.brivazo.houstonsdk.HoustonStub;
import com.brivazo.libra.data.LibraExperimentData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import experiment.ExperimentParser;

/**
 * The A/B experiments this device is in: the experiments JSON (id to bucket and params, as
 * ExperimentParser reads it) that the config center holds under libra/experiments.
 */
public class LibraExperimentFetcher {

    private static HoustonStub<String> experiments;

    /** This device's experiments among the given ids, in their order; an id it is not in is left out. */
    public static synchronized List<LibraExperimentData> fetchModes(List<String> experimentIds) {
        if (experiments == null) {
            experiments = new HoustonStub<>("libra", "experiments", String.class, "");
        }
        Map<String, LibraExperimentData> all = ExperimentParser.parseExperiments(experiments.getEntity());
        List<LibraExperimentData> modes = new ArrayList<>();
        for (String id : experimentIds) {
            LibraExperimentData mode = all == null ? null : all.get(id);
            if (mode != null) {
                modes.add(mode);
            }
        }
        return modes;
    }
}
