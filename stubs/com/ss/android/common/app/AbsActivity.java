// Stands in for the base SDK's app.AbsActivity: a FragmentActivity whose content view passes
// through onCreateContentView, whose status bar takes getImmersedStatusBarConfig, which passes
// permission answers on to PermissionsManager, and which knows whether any of its kind is in the
// foreground.
package com.ss.android.common.app;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.util.ImmersedStatusBarHelper;

public class AbsActivity extends FragmentActivity {
    private static int sStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ImmersedStatusBarHelper(this, getImmersedStatusBarConfig()).setup();
    }

    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig();
    }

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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request codes whose bits 8-15 are zero go to PermissionsManager, as in SSMvpActivity.
        if (((requestCode >> 8) & 0xff) == 0) {
            PermissionsManager.getInstance().notifyPermissionsChange(this, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        sStarted++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        sStarted--;
    }

    /** True while no AbsActivity is started. */
    public boolean isAppBackground() {
        return sStarted <= 0;
    }
}
