package com.bytedance.article.common.impression;

import org.json.JSONObject;

/**
 * The list that impression items belong to; the items' records are packed per group.
 */
public interface ImpressionGroup {
    int getListType();

    String getKeyName();

    JSONObject getExtra();
}
