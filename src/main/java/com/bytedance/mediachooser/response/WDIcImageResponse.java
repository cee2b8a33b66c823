/*
 * Response body for the image browse and load-more calls, carrying an error code and tips plus
 * offset, count, term, has_more and the image list; the ApiResponse getters return err_no and
 * err_tips directly.
 */
package com.bytedance.mediachooser.response;

import com.bytedance.mediachooser.model.IcImageAttachment;
import com.bytedance.utils.commonutils.keep.SerializableCompat;

import java.util.List;

public class WDIcImageResponse implements SerializableCompat, ApiResponse {

    public int err_no;
    public String err_tips;

    public int offset;
    public int req_count;
    public String term;
    public boolean has_more;
    public List<IcImageAttachment> img_list;

    @Override
    public int getErrorCode() {
        return err_no;
    }

    @Override
    public String getErrorTips() {
        return err_tips;
    }
}
