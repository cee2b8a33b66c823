/*
 * Gathers four id resources from the base app R class into interface constants, so that code can
 * use these tag ids through one shared type.
 */
package com.ss.android.article.base.feature.feed.presenter.tools;

import com.bytedance.components.baseapp.R;

public interface Tags {
    int TAG_LAYOUT_ID = R.id.tag_layout_id;
    int TAG_CARD_PRESENTER = R.id.tag_card_presenter;
    int TAG_BIND_VALUE = R.id.tag_bind_value;
    int TAG_RECYCLE_BIN = R.id.tag_recycle_bin;
}
