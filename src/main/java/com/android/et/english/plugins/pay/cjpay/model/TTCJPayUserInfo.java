/*
 * User identity, password and authentication status, with related URLs and certificate details,
 * all stored as plain public fields.
 */
package com.android.et.english.plugins.pay.cjpay.model;

public class TTCJPayUserInfo {
    public String uid;
    public int uid_type;
    public String mid;
    public String m_name;
    public String pwd_status;
    public String auth_status;
    public String auth_url;
    public String declive_url;
    public String bind_url;
    public String find_pwd_url;
    public String certificate_num;
    public String certificate_type;
}
