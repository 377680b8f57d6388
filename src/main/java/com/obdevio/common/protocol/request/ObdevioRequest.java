package com.obdevio.common.protocol.request;

import com.qq.taf.jce.JceStruct;

/**
 * A request to the program's server: the command it is sent under, the key its struct travels under
 * (uniKey), the request struct (req) and, once the answer has come, the answer struct (rsp), of the
 * "_rsp" class that pairs with the "_req" class of req.
 */
public abstract class ObdevioRequest {
    private String cmdString;
    public JceStruct req;
    /**
     * Set by QZoneBusinessLooper from the decoded answer; it stays null until then.
     */
    public Object rsp;

    public ObdevioRequest() {
    }

    /**
     * @param flag every request passes true; what it asks for is not known here, and it is not used
     */
    public ObdevioRequest(String cmdString, boolean flag) {
        this.cmdString = cmdString;
    }

    public String getCmdString() {
        return cmdString;
    }

    /**
     * Must match the key the server answers under, or the looper finds no answer and fails the
     * task.
     */
    public abstract String uniKey();

    public String getReportEventName() {
        return cmdString;
    }
}
