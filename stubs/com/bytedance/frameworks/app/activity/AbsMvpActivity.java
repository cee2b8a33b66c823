// Stands in for the MVP framework's app.activity.AbsMvpActivity: a FragmentActivity whose content
// view passes through onCreateContentView before it is set.
package com.bytedance.frameworks.app.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.frameworks.base.mvp.MvpPresenter;

public abstract class AbsMvpActivity<P extends MvpPresenter> extends FragmentActivity {

    /** Returns the view to set in place of contentView; this one sets it as it is. */
    protected View onCreateContentView(View contentView) {
        return contentView;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, findViewById(android.R.id.content), false));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(onCreateContentView(view));
    }
}
