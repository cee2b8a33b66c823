/*
 * Sends the image browse request to a fixed path, always as a POST because the constructor passes
 * false for GET. The response type is already the model, so parseModel returns it as is.
 */
package com.bytedance.mediachooser.response;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.util.Map;

public class IcImageBrowCall extends BridgeCall<WDIcImageResponse, WDIcImageResponse> {

    public IcImageBrowCall(Map<String, String> params, final Callback<WDIcImageResponse> modelCallback) {
        super(false, "/wenda/v1/icimage/brow/", params, modelCallback);
    }

    @Override
    public Call<WDIcImageResponse> createEntityCall(boolean get, String url, Map<String, String> params) {
        // A new service is created on every call; if that yields null, this method returns null
        // and the BridgeCall methods become no-ops.
        IcImageApi icImageApiService = RetrofitUtils.createOkService("http://api.example", IcImageApi.class);
        Call<WDIcImageResponse> call;
        if (icImageApiService != null) {
            if (get) {
                call = icImageApiService.icImageBrow("GET", url, params, null);
            } else {
                call = icImageApiService.icImageBrow("POST", url, null, createBody(params));
            }
            return call;
        }
        return null;
    }

    @Override
    public WDIcImageResponse parseModel(WDIcImageResponse wdIcImageResponse) {
        return wdIcImageResponse;
    }
}
