/*
 * Builds the paster-list request for one user: the user id, attach info and the untyped business
 * parameter map form the body, and the report event name is the command string.
 */
package com.tencent.request;

import NS_MOBILE_PHOTO.get_paster_req;

import com.obdevio.common.protocol.request.ObdevioRequest;

import java.util.Map;

public class GetPasterListReq extends ObdevioRequest {

	private static final String CMD_STRING = "asy_photo.getPasterList";
	
    public GetPasterListReq(long userId, String sAttachInfo, Map busiParam) {
        /*
        * 根据cgi名注册代理处理函数
        */
        super(CMD_STRING, true);
        
        get_paster_req req = new get_paster_req(userId, sAttachInfo, busiParam);

        /* 设置request中的业务包 */
        this.req = req;
    }

    @Override
    public String uniKey() {
        return "getPasterList";
    }
    
    @Override
    public String getReportEventName() {
        return this.getCmdString();
    }
}
