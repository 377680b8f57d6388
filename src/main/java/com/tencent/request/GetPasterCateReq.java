/*
 * Builds the request for one paster category: the constructor wraps its arguments into the request
 * body, and the report event name is the command string.
 */
package com.tencent.request;

import ZALSAFEN.mobile_paster_cate_get_req;

import com.obdevio.common.protocol.request.ObdevioRequest;

import java.util.Map;

/**
 * @brief 请求某分类素材
 */
public class GetPasterCateReq extends ObdevioRequest
{
    /**
     * All four arguments go into the body in this order, and none of them is checked here.
     */
    public GetPasterCateReq(String categoryId, String attachInfo, Map<String, String> extInfo,
                            long timestamp)
    {
        /*
        * 根据cgi名注册代理处理函数
        */
        super(CMD_STRING, true);

        mobile_paster_cate_get_req req = new mobile_paster_cate_get_req(categoryId, attachInfo, extInfo, timestamp);

        /* 设置request中的业务包 */
        this.req = req;
    }

    @Override
    public String uniKey() {
        return "getPasterCate";
    }
    
    @Override
    public String getReportEventName() {
        return this.getCmdString();
    }
    
    /* cgi名字符串 */
    public static final String CMD_STRING = "Custom.getPasterCate";
}
