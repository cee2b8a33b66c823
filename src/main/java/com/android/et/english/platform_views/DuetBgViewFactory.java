/*
 * Hands Flutter the View given at construction as a platform view, ignoring viewId and args.
 * Nothing here creates a view, so getView returns whatever the constructor received, including
 * null. Dispose only detaches that view from its parent, so the same instance can be shown again
 * by a later platform view.
 */
package com.android.et.english.platform_views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class DuetBgViewFactory extends PlatformViewFactory {
    View content;

    public DuetBgViewFactory(MessageCodec<Object> createArgsCodec, View content) {
        super(createArgsCodec);
        this.content = content;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new PlatformView() {
            @Override
            public View getView() {
                return content;
            }

            @Override
            public void dispose() {
                if (null != content && null != content.getParent()) {
                    ViewGroup viewGroup = (ViewGroup) content.getParent();
                    viewGroup.removeView(content);
                }
            }

            @Override
            public void onInputConnectionLocked() {

            }

            @Override
            public void onInputConnectionUnlocked() {

            }
        };
    }

}
