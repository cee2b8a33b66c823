package com.bytedance.ug.sdk.share;

import android.app.Application;
import android.content.Intent;

import com.bytedance.ug.sdk.share.api.depend.ShareConfig;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.panel.IPanelItem;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.api.panel.exposure.ExposedPanelContent;
import com.bytedance.ug.sdk.share.impl.check.CheckManager;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.config.ShareKeyManager;
import com.bytedance.ug.sdk.share.impl.manager.DependManager;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.bytedance.ug.sdk.share.impl.model.ChannelShareItem;
import com.bytedance.ug.sdk.share.impl.model.CopyLinkShareItem;
import com.bytedance.ug.sdk.share.impl.model.SystemShareItem;
import com.bytedance.ug.sdk.share.impl.network.model.InitShareResponse;
import com.bytedance.ug.sdk.share.impl.network.request.InitShareSdkThread;
import com.bytedance.ug.sdk.share.impl.network.thread.ThreadPlus;
import com.bytedance.ug.sdk.share.impl.share.ShareFactory;
import com.bytedance.ug.sdk.share.impl.share.api.IShareHandler;
import com.bytedance.ug.sdk.share.impl.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The share SDK's entry: register and init at app start, the panel's items, sharing, and the
 * activity results through which apps answer.
 */
public class ShareSdk {

    /**
     * Keeps the app and follows its activities, so that shares start from the one on top.
     */
    public static void register(Application application) {
        ShareSdkManager.getInstance().register(application);
        CheckManager.getInstance().setRegister(true);
    }

    /**
     * Takes the host's configs, registers the app channels and asks the share server for its
     * settings (the WeChat share keys).
     */
    public static void init(Application application, ShareConfig shareConfig) {
        ShareSdkManager.getInstance().setAppContext(application);
        ShareConfigManager.getInstance().init(shareConfig);
        CheckManager.getInstance().checkConfig(shareConfig);
        DependManager.init(application);
        ThreadPlus.submitRunnable(new InitShareSdkThread(new InitShareSdkThread.InitShareSdkCallback() {
            @Override
            public void onSuccess(InitShareResponse init) {
                ShareKeyManager.getInstance().setAppKey(init.getShareKey());
            }

            @Override
            public void onFailed(int errNo) {
                Logger.d("share sdk", "init failed: " + errNo);
            }
        }));
    }

    /**
     * The items of a panel: the registered app channels, then the system share and copy link.
     * Every panel holds the same items.
     */
    public static List<IPanelItem> getPanelItems(String panelId) {
        List<IPanelItem> items = new ArrayList<>();
        for (ShareChannelType channelType : DependManager.getChannelTypes()) {
            items.add(new ChannelShareItem(channelType));
        }
        items.add(new SystemShareItem());
        items.add(new CopyLinkShareItem());
        return items;
    }

    /**
     * Shares through the panel item of the content's channel, as a click on it would; the
     * content's callback hears the outcome.
     */
    public static void share(ExposedPanelContent panelContent) {
        ShareContent content = panelContent.getShareContent();
        if (content == null) {
            return;
        }
        ShareSdkManager.getInstance().setShareEventCallback(content.getEventCallBack());
        for (IPanelItem item : getPanelItems(panelContent.getPanelId())) {
            if (item.getItemType() == content.getShareChanelType()) {
                item.onItemClick(panelContent.getActivity(), null, content);
                return;
            }
        }
    }

    /**
     * Hands an activity result to the channel of the latest share, when that channel's app answers
     * that way.
     */
    public static void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data) {
        IShareHandler handler = ShareFactory.getShareResultOnActivityResult(
                ShareSdkManager.getInstance().getCurrentShareChannelType());
        if (handler != null) {
            handler.handleShareResult(requestCode, resultCode, data);
        }
    }
}
