package com.tencent.qphone.base.util;

import android.app.Application;
import android.content.Context;

import com.tencent.mobileqq.pluginsdk.PluginRuntime;
import com.tencent.zebra.app.ObdevioAppInterface;

/**
 * Stand-in for the host's application class (com.tencent.qphone.base.util.BaseApplication). The plug-in reads the
 * application context through the static getContext(). When the process starts it starts the plug-in's runtime.
 */
public class BaseApplication extends Application {
    private static BaseApplication sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        PluginRuntime.start(this, new ObdevioAppInterface());
    }

    public static Context getContext() {
        return sContext;
    }
}
