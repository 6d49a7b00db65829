/*
 * Base for the app's activities. onCreate sets the layout from contentView(), turns on the
 * status-bar tint, then calls initData, initView and initEvent. It also starts other activities,
 * finds and requests permissions not yet granted, and builds the tag that ActivityManager uses as
 * a key.
 */
package com.custom.musi.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.custom.musi.MusiApplication;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: sets contentView() as the content, then runs initData, initView and
 * initEvent in that order.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Request code used by askPermissions; the answer arrives in onRequestPermissionsResult with
     * this code.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 0x10;

    protected SystemBarTintManager systemBarTintManager;

    protected abstract int contentView();

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the init steps so that they can already find views.
        setContentView(contentView());
        systemBarTintManager = new SystemBarTintManager(this);
        systemBarTintManager.setStatusBarTintEnabled(true);
        initData();
        initView();
        initEvent();
    }

    public MusiApplication getBreoApplication() {
        // Throws ClassCastException if the application is not a MusiApplication.
        return (MusiApplication) getApplication();
    }

    public void callMe(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    public List<String> findUnAskedPermissions(List<String> permissions) {
        // Empty when all are granted; with one of two granted, only the other is returned.
        List<String> unAsked = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                unAsked.add(permission);
            }
        }
        return unAsked;
    }

    public void askPermissions(List<String> permissions) {
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    public String getActivityTag() {
        // A class name, an @ and the hex identity hash, for example MainActivity@1b6d3586, so two
        // instances usually differ.
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
