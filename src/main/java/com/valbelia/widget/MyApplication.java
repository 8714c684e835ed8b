/*
 * On every configuration change, sends SMS_DELETED from the application context. That is the same
 * broadcast Settings sends when the line count changes.
 */
package com.valbelia.widget;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

// This class is used to handle change configuration event. 
public class MyApplication extends Application {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Intent intent = new Intent("com.valbelia.widget.SMS_DELETED");
        getApplicationContext().sendBroadcast(intent);
    }
}
