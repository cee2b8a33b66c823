/*
 * Adapts a network call that returns ENTITY into a Call that returns MODEL. Subclasses build the
 * underlying entity call, and parseModel converts its body. Every Call method delegates to the
 * entity call created in the constructor. Responses are rewrapped through parseModel, and failures
 * are also reported to a monitoring service under a name derived from the URL.
 */
package com.bytedance.mediachooser.response;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.mediachooser.common.JsonBuilder;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput;

import java.util.Map;

public abstract class BridgeCall<ENTITY, MODEL> implements Call<MODEL>{

    /**
     * Whether the call is a GET; the three-argument constructor defaults it to true.
     */
    protected boolean mGet;
    protected String mUrl;
    protected Map<String, String> mParams;
    protected Callback<MODEL> mModelCallback;
    /**
     * May be null when a subclass cannot build the service; then execute and request return null,
     * enqueue and cancel do nothing, and isCanceled reports true.
     */
    private Call<ENTITY> mEntityCall;
    private Callback<ENTITY> mEntityCallback;

    public BridgeCall(String url, Map<String, String> params, Callback<MODEL> modelCallback){
        this(true, url, params, modelCallback);
    }

    /**
     * createEntityCall runs here inside the base constructor, so subclass overrides run before the
     * subclass's own field initializers and must work only from their arguments.
     */
    public BridgeCall(boolean get, String url, Map<String, String> params, Callback<MODEL> modelCallback) {
        mGet = get;
        mUrl = url;
        mParams = params;
        mModelCallback = modelCallback;
        mEntityCall = createEntityCall(get, url, params);
        // Wrapper used by the no-argument enqueue, bound to the callback given at construction.
        mEntityCallback = createEntityCallback(modelCallback);
    }

    public abstract Call<ENTITY> createEntityCall(boolean get, String url, Map<String, String> params);

    public abstract MODEL parseModel(ENTITY entity);

    public Callback<ENTITY> createEntityCallback(final Callback<MODEL> modelCallback) {
        return new Callback<ENTITY>() {
            @Override
            public void onResponse(Call<ENTITY> call, SsResponse<ENTITY> response) {
                // The parsed body is always wrapped as a success with the original raw response,
                // so error fields inside the body reach the callback unchanged. The callback
                // receives this BridgeCall, not the entity call.
                SsResponse<MODEL> modelResponse = SsResponse.success(parseModel(response.body()), response.raw());
                if (modelCallback != null) {
                    modelCallback.onResponse(BridgeCall.this, modelResponse);
                }
            }

            @Override
            public void onFailure(Call<ENTITY> call, Throwable t) {
                JsonBuilder jsonBuilder = new JsonBuilder();
                jsonBuilder.put("error_detail", t.getMessage());
                // The failure is reported, with the exception message under error_detail, before
                // the model callback runs.
                MonitorToutiao.monitorStatusRate(createServiceName(mUrl), 3, jsonBuilder.create());
                if (modelCallback != null) {
                    modelCallback.onFailure(BridgeCall.this, t);
                }
            }
        };
    }
    /**
     * Drops the first and last character and turns slashes into underscores, so
     * "/wenda/v1/icimage/brow/" becomes "wenda_v1_icimage_brow"; an empty or null URL yields an
     * empty name.
     */
    private String createServiceName(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        return url.substring(1, url.length() - 1).replace("/", "_");
    }

    /**
     * Builds a form-encoded body from the params in map iteration order; null params give an empty
     * body.
     */
    protected FormUrlEncodedTypedOutput createBody(Map<String, String> params) {
        final FormUrlEncodedTypedOutput output = new FormUrlEncodedTypedOutput();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                output.addField(entry.getKey(), entry.getValue());
            }
        }
        return output;
    }

    @Override
    public SsResponse<MODEL> execute() throws Exception {
        if(mEntityCall != null){
            SsResponse<ENTITY> rawResponse = mEntityCall.execute();
            return SsResponse.success(parseModel(rawResponse.body()), rawResponse.raw());
        }
        return null;
    }

    /**
     * Uses the callback fixed at construction, unlike the overload below, which wraps the callback
     * passed in.
     */
    public void enqueue(){
        if(mEntityCall != null){
            mEntityCall.enqueue(mEntityCallback);
        }
    }

    @Override
    public void enqueue(Callback<MODEL> responseCallback) {
        if(mEntityCall != null){
            Callback<ENTITY> callback = createEntityCallback(responseCallback);
            mEntityCall.enqueue(callback);
        }
    }

    @Override
    public boolean isExecuted() {
        if(mEntityCall != null){
            return mEntityCall.isExecuted();
        }else{
            return false;
        }
    }

    @Override
    public void cancel() {
        if(mEntityCall != null){
            mEntityCall.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        if(mEntityCall != null){
            return mEntityCall.isCanceled();
        }else{
            return true;
        }
    }

    @Override
    public Request request() {
        if(mEntityCall != null){
            return mEntityCall.request();
        }else{
            return null;
        }
    }

    @Override
    public Call<MODEL> clone() {

        Call<MODEL> modelCall = new BridgeCall<ENTITY, MODEL>(mGet, mUrl, mParams, mModelCallback) {
            @Override
            public Call<ENTITY> createEntityCall(boolean get, String url, Map<String, String> params) {
                return BridgeCall.this.createEntityCall(get, url, params);
            }

            @Override
            public MODEL parseModel(ENTITY entity) {
                return BridgeCall.this.parseModel(entity);
            }
        };
        return modelCall;
    }
}
