package com.obdevio.config.service;

/**
 * Stand-in for the host's remote configuration (com.obdevio.config.service.QzoneConfig). No configuration server is
 * reached here, so no value is configured and every key answers the default its caller gives.
 */
public class QzoneConfig {
    private static final QzoneConfig INSTANCE = new QzoneConfig();

    public static QzoneConfig getInstance() {
        return INSTANCE;
    }

    public int getConfig(String mainKey, String secondKey, int defaultValue) {
        return defaultValue;
    }
}
