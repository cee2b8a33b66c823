/*
 * Shows a text string passed in an intent extra on a scrollable screen, and a long press copies it
 * to the clipboard. startShowText builds the intent and launches the activity from any context.
 * onCreate reads the extra and, only when it is non-empty, binds the text view, adds the copy
 * handler and applies the status bar colours.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bytedance.article.common.monitor.TLog;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.activity.BaseActivity;
import com.ss.android.night.NightModeManager;
import com.ss.android.qrcode.R;

public class TextShowActivity extends BaseActivity {
    public static final String TEXT_SHOW_KEY = "text_show_key";
    private static final String TAG = "TextShowActivity";
    private String mTextShow;

    public static void startShowText(Context context, String text) {
        // A null context is logged and nothing is launched.
        if (context == null){
            TLog.e(TAG, "context is null");
            return;
        }
        Intent intent = new Intent(context, TextShowActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, since
        // there is no existing task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(TEXT_SHOW_KEY, text);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTextShow = getIntent().getStringExtra(TEXT_SHOW_KEY);
        // An empty or missing extra returns early, so the text view keeps its default content and
        // the status bar theme is not applied.
        if (StringUtils.isEmpty(mTextShow)) {
            TLog.w(TAG, "text is empty");
            return;
        }
        TextView tv = ((TextView) findViewById(R.id.tv_text_show));
        tv.setMovementMethod(new ScrollingMovementMethod());
        tv.setText(mTextShow);
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != clipboard) {
                    clipboard.setText(mTextShow);
                    ToastUtils.showToast(TextShowActivity.this, "复制成功");
                }
                // Returning false leaves the long click unconsumed, so other handlers still
                // receive it after the copy.
                return false;
            }
        });
        setImmerseStatusBarTheme();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_text_show;
    }

    private void setImmerseStatusBarTheme() {
        ImmersedStatusBarHelper helper = getImmersedStatusBarHelper();
        helper.setStatusBarColor(R.color.ssxinmian4);
        // Light status bar styling is used only outside night mode.
        helper.setUseLightStatusBarInternal(!NightModeManager.isNightMode());
    }
}
