package com.bytedance.dataplatform.app;

import com.android.et.english.plugins.ab.ClientExperiment;
import com.bytedance.dataplatform.ExperimentManager;

/**
 * The client experiments' accessors, as the experiments framework generates them from the
 * annotations of ClientExperiment.
 */
public class Experiments {

    /** This device's value of "launch_tab_at_machine"; expose reports its group. */
    public static String getLaunchTabAtMachine(boolean expose) {
        ClientExperiment experiment = new ClientExperiment();
        return ExperimentManager.getExperimentValue("launch_tab_at_machine", new double[]{0.5, 0.5},
                new String[]{"2103333", "2103334"},
                new String[]{experiment.getGroup1(), experiment.getGroup2()}, experiment.getDefault(), expose);
    }
}
