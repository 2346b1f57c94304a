package com.fensavio.transceiver;

/**
 * Callback that the game registers to receive signal commands and local task results.
 */
public interface VmpCallback {
    int notifySystemInfo(String info);
}
