/*
 * Declares a string A/B experiment through annotations. The default is "no", and two groups, each
 * annotated with half of the traffic, return "no" for control and "yes" for treatment.
 */
package com.android.et.english.plugins.ab;

import com.bytedance.dataplatform.ABGroup;
import com.bytedance.dataplatform.Experiment;
import com.bytedance.dataplatform.StringExperiment;

@Experiment(desc = "启动App默认在「机器对练/真人闪聊」AB实验", key = "launch_tab_at_machine", owner = "experiment.owner", layer = "sdk_layer1_by_device_id")
public class ClientExperiment extends StringExperiment {

    /**
     * @return 默认值
     */
    @Override
    public String getDefault() {
        return "no";
    }

    /**
     * 比例为50%
     *
     * @return 返回对照组的值
     */
    @ABGroup(percent = 0.5, vid = "2103333")
    public String getGroup1() {
        return "no";
    }

    /**
     * 比例为50%
     *
     * @return 返回试验组的值
     */
    @ABGroup(percent = 0.5, vid = "2103334")
    public String getGroup2() {
        return "yes";
    }

}
