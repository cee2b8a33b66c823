/*
 * Decides at launch whether to show a full-screen consent dialog or go straight to MainActivity,
 * using a boolean flag kept in private shared preferences. On a first launch, onCreate shows the
 * consent dialog. Its agree button writes the flag as false and calls jump2Main. Its deny button
 * opens a second dialog, whose confirm button does the same as agreeing and whose quit button ends
 * the process. Clickable spans inside the dialogs either open WebActivity with a link and title or
 * close the second dialog. The result of the preference write travels to MainActivity as an intent
 * extra.
 */
package com.android.et.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.et.english.web.WebActivity;

public class SplashActivity extends Activity implements View.OnClickListener {

    public static final String PRIVACY_LINK = "https://legal.example/privacy-policy";
    static final String USER_LINK = "https://legal.example/user-agreement";
    public static final String SP_NAME = "et_first_launch";
    public static final String KEY_FIRST = "first_launch";
    static final String KEY_REWRITE = "rewrite_tag";
    /**
     * Defaults to true and is replaced in onCreate by the stored flag, which also reads as true
     * when nothing has been stored yet.
     */
    boolean isFirstLaunch = true;
    /**
     * Holds the return of commit from the agree or confirm path; it stays false when the dialogs
     * are skipped, so jump2Main then sends true under KEY_REWRITE.
     */
    boolean writeSuccess = false;
    Dialog mDialog;
    Dialog mConfirmDialog;
    Handler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.splash);
        mHandler = new Handler(Looper.getMainLooper());
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        isFirstLaunch = sp.getBoolean(KEY_FIRST, true);
        if (isFirstLaunch) {
            showDialog();
        } else {
            jump2Main();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Passing null removes every callback and message queued on this handler, so none of
            // them runs after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    void jump2Main() {
        // Within this activity init is called only here, so on a first launch it waits until the
        // agree or confirm button is pressed.
        MainApplication.getInstance().init();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // Forwards any data URI the splash was launched with, so MainActivity receives it.
        intent.setData(getIntent().getData());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // True whenever the preference write did not report success in this activity, which
        // includes every launch that skipped the dialogs.
        intent.putExtra(KEY_REWRITE, !writeSuccess);
        startActivity(intent);
        // Together with FLAG_ACTIVITY_NO_ANIMATION, passing 0 for both resources suppresses the
        // transition.
        overridePendingTransition(0, 0);
    }

    void showDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.privacy_dialog, null);
        TextView mPrivacyTextView = contentView.findViewById(R.id.span_text);
        String mTextContent = "5. " + "您可以查看完整版《用户协议》和《隐私政策》以便了解我们收集、使用、共享、存储信息的情况，以及对信息的保护措施。";
        SpannableStringBuilder builder = new SpannableStringBuilder(mTextContent);
        ClickableSpan userProtocolSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.text_span));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                openWebActivity(USER_LINK, "用户协议");
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.text_span));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                openWebActivity(PRIVACY_LINK, "隐私政策");
            }
        };
        // The offsets cover the two bracketed titles. After the 3-character prefix and 8 more
        // characters, index 11 is the opening mark of the first title and 17 is just past its
        // closing mark. Index 18 opens the second title and 24 is just past its closing mark.
        // Editing the text requires recounting these offsets.
        builder.setSpan(userProtocolSpan, 11, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(privacySpan, 18, 24, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mPrivacyTextView.setText(builder);
        mPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored block that LinkMovementMethod draws while a
        // span is pressed.
        mPrivacyTextView.setHighlightColor(Color.TRANSPARENT);

        contentView.findViewById(R.id.ok_button).setOnClickListener(this);
        contentView.findViewById(R.id.deny_button).setOnClickListener(this);

        mDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Not cancelable, so the back key and outside touches do not close it; it is closed
        // through its buttons.
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_black_bg);
        mDialog.setContentView(contentView);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // mDialog is checked here because the same listener also serves the buttons of the second
        // dialog.
        if (id == R.id.ok_button && mDialog != null) {
            mDialog.dismiss();
            SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
            // commit writes synchronously and returns whether it succeeded, and that result feeds
            // KEY_REWRITE.
            writeSuccess = sp.edit().putBoolean(KEY_FIRST, false).commit();
            jump2Main();
        } else if (id == R.id.deny_button) {
            showConfirmDialog();
        } else if (id == R.id.confirm_button) {
            // Confirming from the second dialog closes both dialogs, then follows the same path as
            // agreeing.
            if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                mConfirmDialog.dismiss();
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
            writeSuccess = sp.edit().putBoolean(KEY_FIRST, false).commit();
            jump2Main();
        } else if (id == R.id.quit_button) {
            // Quitting ends the process without writing the flag, so the next launch shows the
            // consent dialog again.
            System.exit(0);
        }
    }

    void showConfirmDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
        TextView confirmMessage = contentView.findViewById(R.id.span_text);
        String confirmText = "如不同意该指引，很遗憾，你将无法正常使用，点击查看个人信息保护指引";
        SpannableStringBuilder builder = new SpannableStringBuilder(confirmText);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.text_span));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // This span only closes the second dialog, which leaves the first consent dialog
                // visible underneath.
                if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                    mConfirmDialog.dismiss();
                }
            }
        };
        // Index 21 is just past the third full-width comma, so the span covers the closing phrase
        // through to the end of the text.
        builder.setSpan(privacySpan, 21, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        confirmMessage.setText(builder);
        confirmMessage.setMovementMethod(LinkMovementMethod.getInstance());
        confirmMessage.setHighlightColor(Color.TRANSPARENT);
        contentView.findViewById(R.id.quit_button).setOnClickListener(this);
        contentView.findViewById(R.id.confirm_button).setOnClickListener(this);

        mConfirmDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_black_bg);
        mConfirmDialog.setContentView(contentView);
        mConfirmDialog.show();
    }

    void openWebActivity(String link, String title) {
        Intent intent = new Intent(SplashActivity.this, WebActivity.class);
        intent.putExtra("key_url", link);
        intent.putExtra("key_title", title);
        startActivity(intent);
        // Slides the web page in, and 0 gives this screen no exit animation.
        overridePendingTransition(R.anim.slide_in, 0);
    }

}
