/*
 * Hands Flutter one shared Android View as a platform view, and builds a blank View from the
 * creating context if none was supplied. Each PlatformView's getView reads the content field when
 * called, so setView also changes what existing platform views return. Dispose only detaches the
 * view from its parent, so the same view can be attached again.
 */
package com.android.et.english.platform_views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class CommonViewFactory extends PlatformViewFactory {
    View content;

    public CommonViewFactory(MessageCodec<Object> createArgsCodec, View content) {
        super(createArgsCodec);
        this.content = content;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        if (null == content) {
            content = new View(context);
        }
        return new PlatformView() {
            @Override
            public View getView() {
                return content;
            }

            @Override
            public void dispose() {
                // The view is removed from its parent rather than destroyed, because the factory
                // keeps handing out this same instance.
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

    public void setView(View view) {
        this.content = view;
    }
}
