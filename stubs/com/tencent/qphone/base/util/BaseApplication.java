package com.tencent.qphone.base.util;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the host's application class (com.tencent.qphone.base.util.BaseApplication). The plug-in reads the
 * application context through the static getContext().
 */
public class BaseApplication extends Application {
    private static BaseApplication sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
