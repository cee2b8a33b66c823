package com.bytedance.article.common.impression;

/**
 * One item of a list whose impressions are recorded under its id.
 */
public interface ImpressionItem {
    String getImpressionId();
}
