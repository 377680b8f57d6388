/*
 * Tests the process-exit broadcast handled by ObdevioAppInterface. sendExit builds the verify
 * value from the current minute and the process list, sends the intent, and idles the main looper
 * so the receiver runs. The process must be killed only when the broadcast is both verified and
 * names the current process.
 */
package com.tencent.zebra.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.format.Time;

import com.tencent.qphone.base.util.BaseApplication;

import cooperation.zebra.ZebraPluginProxy;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ObdevioAppInterfaceTest {

    /** The host's exit broadcast; verify is built as the host builds it, from the current minute. */
    private static void sendExit(ArrayList<String> procs, boolean forged) {
        Time time = new Time();
        time.setToNow();
        // procs is appended through ArrayList.toString, which gives text such as "[x:other,
        // name]", so the list's order is part of the hashed string.
        String s = "com.tencent.process.exit" + time.year + (time.month + 1) + time.monthDay + time.hour + time.minute
                + procs;
        String verify = ZebraPluginProxy.md5_toMD5(ZebraPluginProxy.md5_toMD5(s) + s);
        Intent intent = new Intent(ObdevioAppInterface.PROCESS_EXIT_ACTION);
        intent.putStringArrayListExtra("procNameList", procs);
        // The forged value swaps a for b and adds a trailing 0, so it differs from the real hash
        // even when the hash contains no a.
        intent.putExtra("verify", forged ? verify.replace('a', 'b') + "0" : verify);
        BaseApplication.getContext().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitBroadcastEndsTheProcessOnlyWhenVerifiedAndNamingIt() {
        ArrayList<String> self = new ArrayList<String>(Arrays.asList("x:other", Application.getProcessName()));
        // Each of the first two broadcasts lacks one condition: the first names this process with
        // a forged verify, the second is verified but names only x:other.
        sendExit(self, true);
        sendExit(new ArrayList<String>(Arrays.asList("x:other")), false);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        sendExit(self, false);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
