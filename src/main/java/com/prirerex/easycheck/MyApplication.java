package com.prirerex.easycheck;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;

/**
 * Holds the application context for code that has no Context of its own, and starts the SDKs
 * before the first screen is created.
 */
public class MyApplication extends Application {

    /**
     * The application context lives as long as the process, so a static reference to it holds no
     * screen.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else. getContext() returns null until this runs.
        context = getApplicationContext();
        // Utils needs this before any of its helpers are used.
        Utils.init(this);
        // Push registration id is sent with every query order.
        JPushInterface.init(this);
        // One-key login checks checkVerifyEnable, which needs the SDK started first.
        JVerificationInterface.init(this);
    }
}
