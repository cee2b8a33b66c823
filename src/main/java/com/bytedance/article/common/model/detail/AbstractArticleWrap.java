package com.bytedance.article.common.model.detail;

/**
 * An item of an article list. Subclasses say by equals() which wraps are the same item.
 */
public abstract class AbstractArticleWrap {
}
