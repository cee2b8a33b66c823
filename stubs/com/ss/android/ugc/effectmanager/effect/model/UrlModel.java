// Stands in for the effect manager's URL model: the mirrors of one file, e.g. an effect's icon.
package com.ss.android.ugc.effectmanager.effect.model;

import java.util.ArrayList;
import java.util.List;

public class UrlModel {
    List<String> urlList = new ArrayList<>();

    public List<String> getUrlList() {
        return urlList;
    }
}
