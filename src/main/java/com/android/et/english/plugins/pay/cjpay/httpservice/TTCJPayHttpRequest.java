/*
 * Builds a form-encoded POST from a url and a string map. It adds a URL-encoded JSON devinfo
 * header and, when login tokens exist, a Cookie header made from them. The request is tagged with
 * this object so the callback can recover it from the okhttp response, and execute hands it to the
 * shared provider.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

import android.os.Build;
import android.text.TextUtils;

import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayBasicUtils;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求实现类
 */

public class TTCJPayHttpRequest implements TTCJPayINetRequest {
    protected final static String TAG = "HttpRequest";
    private String url;
    private Map<String, String> data;
    /**
     * May stay null; the provider then substitutes its own empty callback.
     */
    private TTCJPayNetCallback response;

    /**
     * 构建POST表单请求，tag为当前请求对象
     */
    @Override
    public Request getRequest() {
        // Requires setData with a non-null map first, since the loop reads its keys directly.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (String key : data.keySet()) {
            formBodyBuilder.add(key, data.get(key));
        }
        FormBody formBody = formBodyBuilder.build();
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(formBody)
                .tag(this);
        // The header value is empty when TTCJPayUtils has no instance or the JSON or encoding step
        // fails.
        builder.addHeader("devinfo", buildHeaderParams());
        String cookieStr ="";
        // Joins the tokens as key=value pairs separated by ';' with none after the last, counting
        // entries to spot the last one; e.g. {a=1, b=2} gives "a=1;b=2". The order follows the
        // map's iteration, and an empty token map still adds a Cookie header with an empty value.
        if(TTCJPayUtils.getInstance() != null && TTCJPayUtils.getInstance().getLoginToken() != null){
            Map<String,String> loginTokens = TTCJPayUtils.getInstance().getLoginToken();
            int count = 0;
            for(Map.Entry<String,String> entry : loginTokens.entrySet()){
                count++;
                if(count == loginTokens.size()){
                    cookieStr += entry.getKey() + "=" +entry.getValue();
                }else{
                    cookieStr +=
                            entry.getKey() + "=" +entry.getValue()+";";
                }
            }
            builder.addHeader("Cookie",cookieStr);
            uploadCookiesLog(url,cookieStr);
        }

        return builder.build();
    }

    @Override
    public Map<String, String> getData() {
        return data;
    }

    @Override
    public void setData(Map<String, String> data) {
        this.data = data;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public TTCJPayNetCallback getResponse() {
        return response;
    }

    @Override
    public void setResponse(TTCJPayNetCallback response) {
        this.response = response;
    }

    @Override
    public void execute(boolean forceSync) {
        // forceSync true runs the call on the current thread; false queues it with okhttp.
        TTCJPayHttpProvider.getInstance().addRequest(this, forceSync);
    }

    /**
     * Returns the URL-encoded JSON of req_ip, ua and lang, or an empty string when TTCJPayUtils
     * has no instance or a JSON or encoding error occurs.
     */
    private String buildHeaderParams() {
        if (TTCJPayUtils.getInstance() == null) {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("req_ip", TTCJPayBasicUtils.getIp(TTCJPayUtils.getInstance().getContext()));
            object.put("ua", TTCJPayBasicUtils.getUA(TTCJPayUtils.getInstance().getContext()));
            // Only the exact string "cn" selects zh-Hans; any other value, null included, gives
            // en.
            object.put("lang", "cn".equals(TTCJPayUtils.getInstance().getLanguageTypeStr()) ? "zh-Hans" : "en");
            try {
                return URLEncoder.encode(object.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gathers the app name, a millisecond timestamp, device model, OS type, the request's method
     * field, the url and the cookie string into a local map, using an empty string for an empty
     * url or cookie value.
     */
    private void uploadCookiesLog(final String url,final String val){
        final Map<String,String> params = new HashMap<String, String>();
        if(TTCJPayUtils.getInstance() != null && TTCJPayUtils.getInstance().getContext() != null){
            params.put("source",TTCJPayBasicUtils.getAppName(TTCJPayUtils.getInstance().getContext()));
        }
        if(System.currentTimeMillis() > 0){
            params.put("cookies_upload_time",String.valueOf(System.currentTimeMillis()));
        }
        params.put("device_info",Build.MODEL);
        params.put("os_type","Android");
        if(data != null && data.containsKey("method")){
            params.put("cookies_upload_to",data.get("method"));
        }
        if(TextUtils.isEmpty(url)){
            params.put("cookies_upload_url","");
        }else{
            params.put("cookies_upload_url",url);
        }
        if(TextUtils.isEmpty(val)){
            params.put("cookies_upload_value","");
        }else{
            params.put("cookies_upload_value",val);
        }
    }
}
