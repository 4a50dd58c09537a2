/*
 * Turns each byte to two lowercase hex digits after a "send " or "recv " prefix.
 */
package com.briritor.host;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The link's command log: each frame in hex, marked as sent or received.
 */
public class CmdLogBack {
    private static final CmdLogBack INSTANCE = new CmdLogBack();
    private static final Logger LOG = LoggerFactory.getLogger(CmdLogBack.class);

    public static CmdLogBack getInstance() {
        return INSTANCE;
    }

    public void writeLog(byte[] data, boolean send) {
        // The level is checked first so the hex string is not built when debug logging is off.
        if (data == null || !LOG.isDebugEnabled()) {
            return;
        }
        StringBuilder hex = new StringBuilder(send ? "send " : "recv ");
        for (byte b : data) {
            // Masking with 0xff turns byte -1 into "ff" rather than a sign-extended value.
            hex.append(String.format("%02x", b & 0xff));
        }
        LOG.debug(hex.toString());
    }
}
