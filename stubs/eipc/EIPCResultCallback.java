package eipc;

/**
 * Stand-in for the host's IPC callback (eipc.EIPCResultCallback).
 */
public interface EIPCResultCallback {
    void onCallback(EIPCResult result);
}
