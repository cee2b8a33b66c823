/*
 * Holds a list of AbstractArticleWrap items with duplicates removed by equals. It can be built
 * empty, from one wrap, from a list, or through the Builder, which collects wraps and hands its
 * list to the list constructor. getWrapObjectList returns the same items as a fresh List<Object>.
 */
package com.bytedance.article.common.helper;

import com.bytedance.article.common.model.detail.AbstractArticleWrap;

import java.util.ArrayList;
import java.util.List;

public class ArticleWrapHelper {
    private List<AbstractArticleWrap> mWrapList;

    public ArticleWrapHelper() {
        mWrapList = new ArrayList<>();
    }

    public ArticleWrapHelper(AbstractArticleWrap articleWrap) {
        mWrapList = new ArrayList<>();
        if (articleWrap != null && !mWrapList.contains(articleWrap)) {
            mWrapList.add(articleWrap);
        }
    }

    /**
     * Null entries are not filtered here, unlike the single-wrap constructor; they are only
     * de-duplicated, so [a, null, a, null] becomes [a, null].
     */
    public ArticleWrapHelper(List<AbstractArticleWrap> articleWrapList) {
        mWrapList = new ArrayList<>();
        if (articleWrapList != null) {
            for (AbstractArticleWrap wrap : articleWrapList) {
                if (!mWrapList.contains(wrap)) {
                    mWrapList.add(wrap);
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this helper.
     */
    public List<AbstractArticleWrap> getWrapList() {
        return mWrapList;
    }

    /**
     * Builds a new list on each call and returns an empty list rather than null when there are no
     * wraps.
     */
    public List<Object> getWrapObjectList() {
        List<Object> result = new ArrayList<>();
        if (mWrapList != null && !mWrapList.isEmpty()) {
            for (AbstractArticleWrap wrap : mWrapList) {
                result.add(wrap);
            }
        }
        return result;
    }

    public static class Builder {
        private List<AbstractArticleWrap> mBuilderWrapList;

        public Builder() {
            mBuilderWrapList = new ArrayList<>();
        }

        public Builder addWrap(AbstractArticleWrap wrap) {
            if (wrap != null && !mBuilderWrapList.contains(wrap)) {
                mBuilderWrapList.add(wrap);
            }
            return this;
        }

        /**
         * Unlike addWrap, null entries in the given list are kept, though only once.
         */
        public Builder addWrapList(List<AbstractArticleWrap> wrapList) {
            if (wrapList != null && !wrapList.isEmpty()) {
                for (AbstractArticleWrap wrap : wrapList) {
                    if (!mBuilderWrapList.contains(wrap)) {
                        mBuilderWrapList.add(wrap);
                    }
                }
            }
            return this;
        }

        /**
         * The constructor copies the builder's wraps into a new list, so later addWrap calls on
         * this builder do not affect the returned helper.
         */
        public ArticleWrapHelper create() {
            return new ArticleWrapHelper(mBuilderWrapList);
        }
    }
}
