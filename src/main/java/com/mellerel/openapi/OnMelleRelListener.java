package com.mellerel.openapi;

/**
 * Receives every asynchronous result of the platform: the module, the function and the result
 * JSON ({"code":1,...} for success).
 */
public interface OnMelleRelListener {
    void onMelleRel(String moduleName, String funcName, String result);
}
