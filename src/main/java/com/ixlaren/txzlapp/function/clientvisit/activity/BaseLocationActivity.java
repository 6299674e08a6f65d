package com.ixlaren.txzlapp.function.clientvisit.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.ui.util.LocationManagerUtil;

/**
 * Base of the screens that take located photos. context and activity are this activity; they are
 * set before BaseActivity.onCreate runs initView. Location updates are (re)started on create.
 */
public abstract class BaseLocationActivity extends BaseActivity {
    protected Context context = this;
    protected Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationManagerUtil.getInstance(this).startLocation();
    }
}
