/*
 * Decoded GIF suggestion response that exposes its list data to the paging code. Every accessor
 * tolerates a missing data object: getItems gives an empty list, hasMore gives false and
 * getKeyWord gives an empty string.
 */
package com.bytedance.mediachooser.gif.response;

import com.bytedance.mediachooser.gif.model.GifImageData;
import com.bytedance.mediachooser.gif.model.GifListDataEntity;
import com.bytedance.utils.commonutils.keep.SerializableCompat;
import com.ss.android.article.base.feature.ugc.response.ListResponse;

import java.util.ArrayList;
import java.util.List;

public class GifSuggestResponse implements ListResponse<GifImageData>, SerializableCompat {
	public int err_no;
	public String err_tips;
	public GifListDataEntity data;

	@Override
	public List<GifImageData> getItems() {
		// A new list is built on each call, so callers can change it without touching data.images.
		List<GifImageData> result = new ArrayList<GifImageData>();
		if(data != null && data.images != null) {
			result.addAll(data.images);
		}
		return result;
	}

	@Override
	public boolean hasMore() {
		if(data != null) {
			return data.has_more;
		}
		return false;
	}

	@Override
	public int getErrorCode() {
		return err_no;
	}
	
	public String getKeyWord() {
		if (data != null) {
			return data.keyword;
		}
		return "";
	}

	@Override
	public String getErrorTips() {
		return err_tips;
	}
}
