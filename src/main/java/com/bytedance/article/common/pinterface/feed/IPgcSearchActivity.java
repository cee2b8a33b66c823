/*
 * Marker interface with no members; implementing it only tags a type.
 */
package com.bytedance.article.common.pinterface.feed;

public interface IPgcSearchActivity {
}
