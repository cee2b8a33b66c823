// Stands in for the effect manager's EffectChannelResponse: a panel's categories, as the effect
// server answers them, e.g. {"categoryResponseList":[{"name":..,"totalEffects":[{"effectId":..,
// "name":..,"iconUrl":{"urlList":[..]},"fileUrl":..}]}]}.
package com.ss.android.ugc.effectmanager.effect.model;

import java.util.ArrayList;
import java.util.List;

public class EffectChannelResponse {
    List<EffectCategoryResponse> categoryResponseList = new ArrayList<>();

    public List<EffectCategoryResponse> getCategoryResponseList() {
        return categoryResponseList;
    }
}
