package com.elvano.sdk.gtarcade.module.base.response;

/**
 * A named value of the init reply, such as an agreement page url.
 */
public class InitConfig {
    private final String name;
    private final String value;

    public InitConfig(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
