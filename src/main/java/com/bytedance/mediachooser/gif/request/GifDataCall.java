/*
 * Builds the network call for the GIF suggestion endpoint and passes the decoded response through
 * unchanged. The constructor hands the endpoint path, parameters and callback to BridgeCall.
 * createEntityCall then produces the call, and parseModel returns the response itself as the
 * model.
 */
package com.bytedance.mediachooser.gif.request;

import com.bytedance.mediachooser.gif.api.IGifSuggestApi;
import com.bytedance.mediachooser.gif.response.GifSuggestResponse;
import com.bytedance.mediachooser.response.BridgeCall;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.util.Map;

public class GifDataCall extends BridgeCall<GifSuggestResponse, GifSuggestResponse> {

	public GifDataCall(Map<String, String> params, Callback<GifSuggestResponse> callback) {
		super("/ugc/publish/image/v1/suggest/", params, callback);
	}
	
	@Override
	public Call<GifSuggestResponse> createEntityCall(boolean get, String method, Map<String, String> params) {
		IGifSuggestApi iGifSuggestApi = null;

		iGifSuggestApi = RetrofitUtils.createOkService("http://gif.example", IGifSuggestApi.class);

		if (null != iGifSuggestApi) {
			// For GET the parameters go as a query map with a null body; for POST the map is null
			// and createBody wraps the parameters. A null service yields a null call.
			return iGifSuggestApi.requestGifDataList(get ? "GET" : "POST" , method, get ? params : null, !get ? createBody(params) : null);
		} else {
			return null;
		}
	}

	@Override
	public GifSuggestResponse parseModel(GifSuggestResponse gifSuggestResponse) {
		return gifSuggestResponse;
	}
}
