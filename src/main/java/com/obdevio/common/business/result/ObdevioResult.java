package com.obdevio.common.business.result;

import android.os.Message;

/**
 * What a service hands to its caller's handler for one task: the message code (what), whether the
 * task succeeded (and its error text when not), and the service's findings and data.
 */
public class ObdevioResult {
    /**
     * Used as the Message's what by ObdevioTask.sendResultMsg. hasMore and hasModified start
     * false, and data starts null, until the service sets them.
     */
    public final int what;
    private boolean succeed;
    private String message;
    private boolean hasMore;
    private boolean hasModified;
    private Object data;

    public ObdevioResult(int what, boolean succeed, String message) {
        this.what = what;
        this.succeed = succeed;
        this.message = message;
    }

    /** The result a handler's message carries, or null if it carries none. */
    public static ObdevioResult unpack(Message msg) {
        // A null message, or one whose obj is of another type, gives null.
        return msg != null && msg.obj instanceof ObdevioResult ? (ObdevioResult) msg.obj : null;
    }

    public boolean getSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public String getMessage() {
        return message;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean getHasModified() {
        return hasModified;
    }

    public void setHasModified(boolean hasModified) {
        this.hasModified = hasModified;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
