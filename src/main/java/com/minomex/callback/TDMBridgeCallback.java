/*
 * Receives a named result that carries an integer code and data string.
 */
package com.minomex.callback;

public interface TDMBridgeCallback {
    void onResult(String name, int code, String data);
}
