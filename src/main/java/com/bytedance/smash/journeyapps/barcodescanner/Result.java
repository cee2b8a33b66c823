/*
 * Holds one decoded payload and its code type, and classifies the decoded text for routing.
 * Success means payload bytes exist. getDataStr turns those bytes into text, and the scheme checks
 * and getJumpUrl all work on that text.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.net.Uri;

import com.bytedance.article.common.monitor.TLog;
import com.bytedance.common.utility.StringUtils;

import java.io.Serializable;

public class Result implements Serializable, Cloneable {
    private int mCodeType;
    private String mDataStr;
    private byte[] mData;

    public Result(byte[] data, int codeType) {
        mData = data;
        mCodeType = codeType;
    }
    public byte[] getData() {
        return mData;
    }

    public int getCodeType() {
        return mCodeType;
    }

    public boolean isDouYinCode() {
        return mCodeType == ResultParser.QRCODE_TYPE_DOUYIN_CODE;
    }

    public boolean isQrCode() {
        return mCodeType == ResultParser.QRCODE_TYPE_QR_CODE;
    }

    public boolean isBarCode() {
        return mCodeType == ResultParser.QRCODE_TYPE_BARCODE;
    }

    public boolean isSuccess() {
        return mData != null;
    }

    public String getDataStr() {
        // Without data this returns "", so the string checks below never see null. Otherwise each
        // call builds a fresh String from the bytes using the platform default charset.
        if (mData == null) {
            return "";
        }
        mDataStr = new String(mData);
        return mDataStr;
    }

    public String getJumpUrl() {
        String rawJumpUrl = getDataStr();
        // Links with a local scheme are opened directly, and micro app or game links get a
        // launch_from parameter appended.
        if (isLocalScheme()) {
            // 小程序和小游戏追加来源参数
            if (isMicroAppOrGame()) {
                return rawJumpUrl + "&launch_from=qr_code";
            }
            return rawJumpUrl;
        } else {
            String safeJumpUrlPrefix = QrcodeManager.getInstance().getSafeUrlPrefix();
            if (StringUtils.isEmpty(safeJumpUrlPrefix)) {
                safeJumpUrlPrefix = "";
            }
            return safeJumpUrlPrefix + Uri.encode(rawJumpUrl) + "&disable_web_progressView=1";
        }
    }

    public boolean isLocalScheme() {
        String dataStr = getDataStr();
        return dataStr.startsWith("snssdk143://") || dataStr.startsWith("sslocal://");
    }

    public boolean isMicroAppOrGame() {
        String dataStr = getDataStr();
        return dataStr.startsWith("sslocal://microapp") || dataStr.startsWith("sslocal://microgame")
                || dataStr.startsWith("snssdk143://microapp") || dataStr.startsWith("snssdk143://microgame");
    }

    public boolean needJump() {
        String dataStr = getDataStr();

        if(StringUtils.isEmpty(dataStr)) {
            return false;
        }
        // Web links and both local schemes count; plain text and other schemes do not.
        return dataStr.startsWith("http://") || dataStr.startsWith("https://") ||
                dataStr.startsWith("sslocal://") || dataStr.startsWith("snssdk143://");
    }

    public boolean isBadFlowUrl() {
        String dataStr = getDataStr();

        if(StringUtils.isEmpty(dataStr)) {
            return false;
        }

        // Matches substrings of the parsed host only, so text without a host returns false.
        String host = Uri.parse(dataStr).getHost();

        if(!StringUtils.isEmpty(host)) {
            return host.contains("wechat") || host.contains("weixin")
                    || host.contains("alipay") || host.contains("qq");
        }
        return false;
    }

    @Override
    public Object clone() {
        try {
            Result result = (Result) super.clone();
            // Copies the payload so the clone and the original don't share one array. With no
            // payload this throws; the exception is caught and an empty Result of undefined type
            // is returned.
            result.mData = mData.clone();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            TLog.e("Result", e.toString());
        }
        return new Result(null, ResultParser.QRCODE_TYPE_UNDEFINED);
    }
}
