/*
 * Paginates GIF search results for one keyword on top of TopicPageList. onCreateCall sends the
 * current keyword and offset. onLoadItemFromResponse advances the offset to the value the server
 * returns, records the error fields and echoed keyword, and may discard what is already loaded.
 * changeKeyword resets the offset to 0 so the next request starts a fresh search.
 */
package com.bytedance.mediachooser.gif.request;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.mediachooser.gif.CommentGifLayoutHelper;
import com.bytedance.mediachooser.gif.model.GifImageData;
import com.bytedance.mediachooser.gif.response.GifSuggestResponse;
import com.bytedance.retrofit2.Call;
import com.ss.android.article.base.feature.ugc.TopicPageList;

import java.util.HashMap;
import java.util.List;

public class GifDataPageList extends TopicPageList<GifSuggestResponse, GifImageData> {

	public long mOffset;
	
	public String mKeyword;
	
	public String returnKeyWord;
	
	public int errorCode;
	
	public String errorTips;
	
	public GifDataPageList(String keyword) {
		mKeyword = keyword;
	}
	
	public void changeKeyword(String keyword) {
		this.mKeyword = keyword;
		mOffset = 0;
	}
	@Override
	protected Call<GifSuggestResponse> onCreateCall() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyword", mKeyword);
		params.put("offset", String.valueOf(mOffset));
		return new GifDataCall(params, this);
	}
	
	@Override
	protected boolean getHasMoreFromResponse(GifSuggestResponse response) {
		return response != null && response.hasMore();
	}

	@Override
	protected void onLoadItemFromResponse(GifSuggestResponse response, List<GifImageData> items) {
		if(response!=null&&response.data!=null){
		// The next request uses the server's offset rather than a local item count. A response
		// without data leaves the offset, error fields and items untouched, and super is not
		// called.
		mOffset=response.data.offset;
		errorTips = response.getErrorTips();
		errorCode = response.getErrorCode();
		returnKeyWord = response.getKeyWord();
		// Loaded items are cleared and the list invalidated when
		// CommentGifLayoutHelper.searchCallCount is at least 1 or when the echoed keyword differs
		// from mKeyword. The new response's items then replace the old ones instead of being
		// appended.
		if(CommentGifLayoutHelper.searchCallCount >= 1 || !StringUtils.equal(mKeyword, returnKeyWord))
		{
			if (items != null) {
				items.clear();
			}
			invalidate();
		}
		super.onLoadItemFromResponse(response, items);
		}
	}

	public boolean isFirstPage() {
		return super.isFirstPageLoading();
	}
}
