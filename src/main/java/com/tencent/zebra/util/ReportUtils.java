/*
 * Forwards click-report fields unchanged to the plugin proxy's report controller, with report as a
 * plain alias of reportClick.
 */
package com.tencent.zebra.util;

import cooperation.zebra.ZebraPluginProxy;

public class ReportUtils {
    public static final String APP_ID = "dc00898";

    public static void reportClick(String appid, String con1, String con2, String uin,
            String uin2, int con3, int con4, String con5, String con6, String con7, String con8) {
        try {
            ZebraPluginProxy.reportController_reportClickEvent(appid, con1, con2, uin, uin2, con3, con4, con5, con6,
                    con7, con8);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    public static void report(String appid, String con1, String con2, String uin,
            String uin2, int con3, int con4, String con5, String con6, String con7, String con8) {
        reportClick(appid, con1, con2, uin, uin2, con3, con4, con5, con6, con7, con8);
    }
}
