/*
 * Generic adapter contract that exposes its backing list of T for reading and replacement.
 */
package com.bytedance.article.common.pinterface.feed;

import java.util.List;

public interface IPageListAdapter<T> {
    List<T> getList();
    void setList(List<T> dataList);
}
