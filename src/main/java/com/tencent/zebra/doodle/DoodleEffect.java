package com.tencent.zebra.doodle;

/**
 * The doodle tool. DoodView sets needReport when a stroke is finished, so the next report knows a doodle was drawn.
 */
public class DoodleEffect {
    public static boolean needReport = false;
}
