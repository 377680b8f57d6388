package com.tencent.mobileqq.pluginsdk;

import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for the host's plug-in runtime (com.tencent.mobileqq.pluginsdk.PluginRuntime). The host makes one runtime
 * per plug-in process and starts it (start, called by the BaseApplication stand-in); getRuntime() returns it. No
 * account is signed in to this stand-in host, so the account number is 0.
 */
public class PluginRuntime {
    private static PluginRuntime sRuntime;
    private Application application;

    /** What the host does when the plug-in process starts: it keeps the runtime and calls its onCreate. */
    public static void start(Application application, PluginRuntime runtime) {
        runtime.application = application;
        sRuntime = runtime;
        runtime.onCreate(null);
    }

    public static PluginRuntime getRuntime() {
        return sRuntime;
    }

    public Application getApplication() {
        return application;
    }

    public long getLongAccountUin() {
        return 0L;
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onDestroy() {
    }

    protected void onRunningBackground() {
    }

    protected void onRunningForeground() {
    }
}
