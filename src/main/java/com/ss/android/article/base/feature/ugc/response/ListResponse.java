/*
 * Describes a paged API response: the items of one page and whether more pages follow.
 */
package com.ss.android.article.base.feature.ugc.response;

import com.bytedance.mediachooser.response.ApiResponse;

import java.util.List;

public interface ListResponse<MODEL> extends ApiResponse {
    boolean hasMore();
    List<MODEL> getItems();
}
