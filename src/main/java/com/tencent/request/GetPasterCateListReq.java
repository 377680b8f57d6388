/*
 * Builds the paster category-list request: the command string goes to the base request, and a
 * category-list body carrying the given settle time becomes its payload.
 */
package com.tencent.request;

import ZALSAFEN.mobile_paster_cate_list_get_req;

import com.obdevio.common.protocol.request.ObdevioRequest;

public class GetPasterCateListReq extends ObdevioRequest {

	static private final String CMD_STRING = "Custom.getPasterCateList";

	public GetPasterCateListReq(long settleTime) {
		super(CMD_STRING, true);
		mobile_paster_cate_list_get_req req = new mobile_paster_cate_list_get_req();
		req.uiSettleTime = settleTime;
		this.req = req;
	}

	@Override
	public String uniKey() {
		return "getPasterCateList";
	}
	
	 @Override
     public String getReportEventName() {
         return this.getCmdString();
     }

}
