// Stands in for the article UI library's view.SSTabHost, a TabHost; only its class (and class
// loader) is used here.
package com.ss.android.article.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class SSTabHost extends TabHost {
    public SSTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
