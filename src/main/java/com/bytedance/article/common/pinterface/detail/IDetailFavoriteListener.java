/*
 * Callback contract whose single method is invoked to handle a favorite-button click.
 */
package com.bytedance.article.common.pinterface.detail;

public interface IDetailFavoriteListener {
    void handleFavoriteBtnClickEvent();
}
