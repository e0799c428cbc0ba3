package com.cydenia;

/**
 * The core page calls the plugins with prompt(BRIDGE_MARKER, "[[service, action, args, callbackId, jump], ...]").
 */
public final class JsBridge {

    private static final String BRIDGE_MARKER = "cydenia:bridge";

    public static boolean isBridgeCall(String message) {
        return BRIDGE_MARKER.equals(message);
    }
}
