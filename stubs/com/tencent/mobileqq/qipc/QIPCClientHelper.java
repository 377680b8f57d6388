package com.tencent.mobileqq.qipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import eipc.EIPCResult;
import eipc.EIPCResultCallback;

/**
 * Stand-in for the host's IPC client (com.tencent.mobileqq.qipc.QIPCClientHelper). The host keeps no sticker
 * templates of its own here: "action_get_sticker_templates" answers an empty list, every other action an empty
 * bundle. Like the real IPC, the answer comes later, on the main thread.
 */
public class QIPCClientHelper {
    private static final QIPCClientHelper INSTANCE = new QIPCClientHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static QIPCClientHelper getInstance() {
        return INSTANCE;
    }

    public void callServer(String module, String action, Bundle params, final EIPCResultCallback callback) {
        final EIPCResult result = new EIPCResult();
        if ("action_get_sticker_templates".equals(action)) {
            result.data.putString("param_sticker_templates", "[]");
        }
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCallback(result);
                }
            });
        }
    }
}
