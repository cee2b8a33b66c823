/*
 * Drives the share SDK end to end under Robolectric after ShareHelper.init has configured it. Each
 * share builds an H5 ShareContent whose callback is this test class, and onShareResultEvent
 * records every result code in order. The tests then compare those codes, along with the
 * clipboard, started intents and toasts. In these tests 10000 is a successful share, 10011 is an
 * app that is not installed and 10021 is a missing title.
 */
package com.bytedance.ug.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.et.english.help.ShareHelper;
import com.bytedance.ug.sdk.share.api.callback.ShareEventCallback;
import com.bytedance.ug.sdk.share.api.entity.DialogEventType;
import com.bytedance.ug.sdk.share.api.entity.DialogType;
import com.bytedance.ug.sdk.share.api.entity.DownloadStatus;
import com.bytedance.ug.sdk.share.api.entity.PermissionType;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareContentType;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.api.panel.IPanelItem;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.api.panel.exposure.ExposedPanelContent;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.model.ShareTokenType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The share SDK as help/ShareHelper sets it up, driven as SharePlugin drives it. */
@RunWith(RobolectricTestRunner.class)
public class ShareSdkTest implements ShareEventCallback {
    /**
     * Every share uses this URL, so the clipboard, chooser text and QQ tests can compare against
     * it.
     */
    private static final String URL = "https://lesson.example/share/1";
    /**
     * Result codes in the order the SDK reported them; the test instance is fresh for each test,
     * so the list starts empty.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // ShareHelper.init runs before every test, so each test sees the app's channels and keys.
        // The activity is created and brought up so share intents have a context to start from.
        ShareHelper.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initGivesThePanelTheAppChannelsAndTheAppsKeys() {
        List<String> names = new ArrayList<>();
        // Panel id "panel" is the same id that share() passes, so both tests read the same panel
        // configuration.
        for (IPanelItem item : ShareSdk.getPanelItems("panel")) {
            names.add(item.getTextStr());
        }
        // The order of the labels is part of the assertion, so any reordering of the channels in
        // ShareHelper breaks this test.
        assertEquals(Arrays.asList("WeChat", "Moments", "QQ", "QZone", "More", "Copy link"), names);
        // The QQ key comes from the config manager ShareHelper filled in, not from the share
        // content.
        assertEquals("YOUR_QQ_APP_ID", ShareConfigManager.getInstance().getQQKey());
    }

    @Test
    public void copyLinkPutsTheUrlOnTheClipboard() {
        share(ShareChannelType.COPY_LINK, "Lesson");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The copied text is the bare target URL, with no title, and it reports success.
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Arrays.asList(10000), codes);
    }

    @Test
    public void systemItemClickStartsAChooserWithTitleAndUrl() {
        for (IPanelItem item : ShareSdk.getPanelItems("panel")) {
            // The item's own onItemClick is called directly, which skips ShareSdk.share and its
            // panel lookup.
            if (item.getItemType() == ShareChannelType.SYSTEM) {
                item.onItemClick(activity, null, content(ShareChannelType.SYSTEM, "Lesson"));
            }
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent, whose text is the title, a space, then the URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Lesson " + URL, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList(10000), codes);
    }

    @Test
    public void qqAndWeChatNotInstalledAnswer10011() {
        // Robolectric installs neither app by default, so all four channels fail the same way.
        for (ShareChannelType channel : new ShareChannelType[]{ShareChannelType.QQ, ShareChannelType.QZONE,
                ShareChannelType.WX, ShareChannelType.WX_TIMELINE}) {
            share(channel, "Lesson");
        }
        assertEquals(Arrays.asList(10011, 10011, 10011, 10011), codes);
        // The QQ and QZone shares show the "QQ is not installed" toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void activityResultGoesToTheChannelThatShared() {
        // Registering the QQ package with the shadow PackageManager makes QQ count as installed
        // for this test only.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        share(ShareChannelType.QQ, "Lesson");
        // The share starts QQ for a result, and its request code is what routes the reply back.
        ShadowActivity.IntentForResult toQQ = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", toQQ.intent.getPackage());
        // Passing that same request code with RESULT_OK makes the SDK report success to the
        // channel that shared.
        ShareSdk.handleShareResultOnActivityResult(toQQ.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(10000), codes);
    }

    @Test
    public void missingTitleGivesItsErrorCode() {
        // An empty title is rejected before any intent is built, which the null next activity
        // confirms.
        share(ShareChannelType.SYSTEM, "");
        assertEquals(Arrays.asList(10021), codes);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Shares through the public entry point with the given channel and title; everything else in
     * the content stays fixed.
     */
    private void share(ShareChannelType channel, String title) {
        ShareSdk.share(new ExposedPanelContent.PanelContentBuilder(activity).withPanelId("panel")
                .withShareContent(content(channel, title)).build());
    }

    private ShareContent content(ShareChannelType channel, String title) {
        return new ShareContent.Builder().setTitle(title).setTargetUrl(URL).setImageUrl("https://cdn.example/i.png")
                .setShareChannelType(channel).setShareContentType(ShareContentType.H5).setEventCallBack(this).build();
    }

    /**
     * Only share results are recorded; the permission, token dialog and download callbacks are
     * left empty.
     */
    @Override
    public void onShareResultEvent(ShareResult shareResult) {
        codes.add(shareResult.errorCode);
    }

    @Override
    public void onPermissionEvent(PermissionType type, ShareContent shareContent, String msg) {
    }

    @Override
    public void onTokenDialogEvent(DialogType dialogType, DialogEventType eventType, ShareTokenType shareTokenType,
                                   ShareContent shareContent) {
    }

    @Override
    public void onDownloadEvent(DownloadStatus status, String message, ShareContent shareContent) {
    }
}
