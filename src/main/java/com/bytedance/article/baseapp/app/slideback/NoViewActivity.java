package com.bytedance.article.baseapp.app.slideback;

/**
 * 加到Activity implements 不需要设置滑动back的activity。
 */
public interface NoViewActivity {

}
