package eipc;

import android.os.Bundle;

/**
 * Stand-in for the host's IPC result (eipc.EIPCResult): the answer's data, never null.
 */
public class EIPCResult {
    public Bundle data = new Bundle();
}
