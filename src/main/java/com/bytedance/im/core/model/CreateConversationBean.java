package com.bytedance.im.core.model;

import java.util.List;
import java.util.Map;

/**
 * 创建会话参数:<br>
 * 包含:<br>
 * int conversationType<br>
 * List<Long> ids<br>
 * String uniqueId<br>
 * Map<String, String> map<br>
 * int inbox<br>
 */
public class CreateConversationBean {
    public int conversationType;
    public List<Long> ids;
    public String uniqueId;
    public Map<String, String> map;
    /**
     * Public fields with no checks; inbox is 0 unless the caller sets it.
     */
    public int inbox = 0;
}
