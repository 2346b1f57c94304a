/*
 * Scene names, each constant carrying the string key that getSceneID returns.
 */
package com.fensavio.transceiver.transceivertool.constant;

public enum SceneID {
    START("start"),
    MAIN_UI("main_ui");

    private final String sceneID;

    SceneID(String sceneID) {
        this.sceneID = sceneID;
    }

    public String getSceneID() {
        return sceneID;
    }
}
