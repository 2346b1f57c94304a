package com.elvano.sdk.gtarcade.module.base;

/**
 * One agreement page: its url and whether the player agreed to it (state 1) or not yet (0).
 */
public class AgreementInfo {
    private String url;
    private int state;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
