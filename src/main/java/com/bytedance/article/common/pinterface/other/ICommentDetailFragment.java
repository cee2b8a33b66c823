/*
 * Comment-detail fragment contract covering header visibility, comment count, last comment id and
 * reply loading.
 */
package com.bytedance.article.common.pinterface.other;

public interface ICommentDetailFragment {
    void setShowHeaderView(boolean isShowHeaderView);
    int getCommentCount();

    long getLastCommentId();

    void loadCommentReplyList();
}
