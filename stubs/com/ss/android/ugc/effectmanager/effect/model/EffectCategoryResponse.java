// Stands in for the effect manager's EffectCategoryResponse: one category of a panel.
package com.ss.android.ugc.effectmanager.effect.model;

import java.util.ArrayList;
import java.util.List;

public class EffectCategoryResponse {
    String name;
    List<Effect> totalEffects = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<Effect> getTotalEffects() {
        return totalEffects;
    }
}
