/*
 * A request subclass whose unique key and report event name are both null.
 */
package com.tencent.request;

import com.obdevio.common.protocol.request.ObdevioRequest;

public class GetPasterSetList extends ObdevioRequest {

	private static final String CMD_STRING = "Custom.getPasterSetList";

    @Override
    public String uniKey() {
    	
        return null;
    }
    
     @Override
     public String getReportEventName() {
         return null;
     }
}
