/*
 * Collects query parameters in insertion order and appends them to a base URL as UTF-8
 * form-encoded pairs. build does not clear the list, so repeated calls give the same result.
 * toString delegates to build.
 */
package com.ss.android.common.util;

import com.ss.android.http.legacy.message.BasicNameValuePair;
import com.ss.android.http.legacy.utils.URLEncodedUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class UrlBuilder {

    private String mUrl = null;
    private final List<BasicNameValuePair> mList = new ArrayList<>();

    public UrlBuilder() {}

    public UrlBuilder(String url) {
        mUrl = url;
    }

    /**
     * 设置URL信息
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 获取URL信息
     */
    public String getUrl() {
        return mUrl;
    }

    public void addParam(String name, int value) {
        // Numeric overloads store String.valueOf of the value, so 2.5 becomes "2.5".
        mList.add(new BasicNameValuePair(name, String.valueOf(value)));
    }

    public void addParam(String name, long value) {
        mList.add(new BasicNameValuePair(name, String.valueOf(value)));
    }

    public void addParam(String name, double value) {
        mList.add(new BasicNameValuePair(name, String.valueOf(value)));
    }

    public void addParam(String name, String value) {
        mList.add(new BasicNameValuePair(name, value));
    }
    
    /**
     * Returns the live internal list, so changes to it show up in the next build.
     */
    public List<BasicNameValuePair> getParamList() {
        return mList;
    }

    /**
     * @return 返回添加参数后的URL，参数为编码后的形式
     */
    public String build() {
        // With no parameters the base URL is returned unchanged, even when it is null.
        if (mList.isEmpty())
            return mUrl;

        StringBuilder params = new StringBuilder(URLEncodedUtils.format(mList, "UTF-8"));

        // With no base URL only the encoded pairs are returned, without a leading "?".
        if (mUrl == null || mUrl.length() == 0) {
            return params.toString();
        }

        StringBuilder url = new StringBuilder(mUrl);

        if (url.indexOf("?") >= 0) {
            url.append("&").append(params);
        } else {
            url.append("?").append(params);
        }

        return url.toString();
    }

    public String toString() {
        return build();
    }
}
