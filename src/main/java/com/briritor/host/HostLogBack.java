package com.briritor.host;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's host log: one line a call, through slf4j.
 */
public class HostLogBack {
    private static final HostLogBack INSTANCE = new HostLogBack();
    private static final Logger LOG = LoggerFactory.getLogger(HostLogBack.class);

    public static HostLogBack getInstance() {
        return INSTANCE;
    }

    public void writeLog(String msg) {
        LOG.info(msg);
    }
}
