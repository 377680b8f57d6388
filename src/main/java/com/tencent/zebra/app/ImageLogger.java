package com.tencent.zebra.app;

/** The logger the plug-in runtime hands to the image environment (ImageEnvImpl.init). */
public class ImageLogger
{
}
