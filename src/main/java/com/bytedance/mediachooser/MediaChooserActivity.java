package com.bytedance.mediachooser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.mediachooser.ic.IcImageChooserFragment;
import com.ss.android.common.app.AbsActivity;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the album chooser and, with "show_east_ic", the image search beside it under two tabs that
 * share this screen's complete button and count. The intent's extras are both fragments'
 * arguments.
 */
public class MediaChooserActivity extends AbsActivity implements LogExtraGetter {
    public TextView mCompleteBtn;
    public TextView mSelectCountTv;
    /** Opened once the screen is first drawn; the album load waits for it. */
    public final CountDownLatch mAnimationEndSignal = new CountDownLatch(1);
    /** The search term of the last image search answer. */
    public String mTerm;

    private MediaChooserFragment mMediaChooserFragment;
    private IcImageChooserFragment mIcImageChooserFragment;
    private boolean mSearchShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_media_chooser_activity);
        mCompleteBtn = findViewById(R.id.ic_complete_btn);
        mSelectCountTv = findViewById(R.id.ic_select_count);
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mMediaChooserFragment = new MediaChooserFragment();
        mMediaChooserFragment.setArguments(args);
        if (args.getBoolean("show_east_ic")) {
            findViewById(R.id.ic_tab_bar).setVisibility(View.VISIBLE);
            mIcImageChooserFragment = new IcImageChooserFragment();
            mIcImageChooserFragment.setArguments(args);
            findViewById(R.id.ic_tab_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(false);
                }
            });
            findViewById(R.id.ic_tab_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(true);
                }
            });
        }
        if (mIcImageChooserFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ic_chooser_container, mIcImageChooserFragment)
                    .add(R.id.media_chooser_container, mMediaChooserFragment).commitNow();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.media_chooser_container, mMediaChooserFragment).commitNow();
        }
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mAnimationEndSignal.countDown();
            }
        });
    }

    /**
     * Shows the image search or the albums; the search asks for the question title's images the
     * first time it shows.
     */
    private void showTab(boolean search) {
        findViewById(R.id.ic_chooser_container).setVisibility(search ? View.VISIBLE : View.GONE);
        findViewById(R.id.media_chooser_container).setVisibility(search ? View.GONE : View.VISIBLE);
        findViewById(R.id.ic_tab_search).setSelected(search);
        findViewById(R.id.ic_tab_album).setSelected(!search);
        if (search && !mSearchShown) {
            mSearchShown = true;
            mIcImageChooserFragment.requestIcBrow(true, true);
        }
    }

    /** The image preview of the album tab changed the selection: the search tab shows it too. */
    public void icImageChooserFragmentonActivityResult(Intent data) {
        if (mIcImageChooserFragment != null) {
            mIcImageChooserFragment.updateForPreview(data);
        }
    }

    /** The image preview of the search tab changed the selection: the album tab shows it too. */
    public void mediaChooserFragmentonActivityResult(Intent data) {
        mMediaChooserFragment.updateForPreview(data);
    }

    public void finishWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom_quick);
    }

    @Override
    public void onBackPressed() {
        mMediaChooserFragment.onBackPressed();
    }

    @Override
    public JSONObject getExtJson() {
        String json = getIntent().getStringExtra("gd_ext_json");
        try {
            return StringUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
