/*
 * Defines four integer message codes for paster requests, with distinct values from one to four.
 */
package com.tencent.service;

public class ServiceHandlerEvent
{
  public static final int MSG_GET_PASTER_CATE = 4;
  public static final int MSG_GET_PASTER_CATE_LIST = 3;
  public static final int MSG_GET_PASTER_LIST = 1;
  public static final int MSG_GET_PASTER_SET_LIST = 2;
}
