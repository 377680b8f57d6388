package com.obdevio.common.business.task;

import android.os.Handler;

import com.obdevio.common.business.IQZoneServiceListener;
import com.obdevio.common.business.result.ObdevioResult;
import com.obdevio.common.protocol.request.ObdevioRequest;

import java.util.HashMap;

/**
 * One request on its way through QZoneBusinessLooper: the request, the service that handles its
 * answer (mType tells the service which request it was), the caller's handler that gets the result
 * message, and parameters the service keeps for the answer.
 */
public class ObdevioTask {
    /**
     * Public and mutable. The looper reads mRequest only when the task runs, so replacing it after
     * runTask changes what is sent.
     */
    public int mType;
    public ObdevioRequest mRequest;
    private final Handler handler;
    private final IQZoneServiceListener listener;
    /**
     * Kept per task for the service to read when the answer comes; the keys are the service's own.
     */
    private final HashMap<String, Object> parameters = new HashMap<String, Object>();
    private String failMessage;

    public ObdevioTask(ObdevioRequest request, Handler handler, IQZoneServiceListener listener, int type) {
        this.mRequest = request;
        this.handler = handler;
        this.listener = listener;
        this.mType = type;
    }

    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    public IQZoneServiceListener getListener() {
        return listener;
    }

    /** Set by the looper when the request could not be sent or its answer not read. */
    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    /** True when the answer came and was decoded into the request's rsp. */
    public boolean succeeded() {
        // A task counts as failed once any fail message was set, even if rsp was filled.
        return failMessage == null && mRequest != null && mRequest.rsp != null;
    }

    public ObdevioResult getResult(int what) {
        return new ObdevioResult(what, succeeded(), failMessage);
    }

    public void sendResultMsg(ObdevioResult result) {
        // With no handler, the result is dropped without notice.
        if (handler != null) {
            handler.obtainMessage(result.what, result).sendToTarget();
        }
    }
}
