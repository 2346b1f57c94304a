package com.mellerel.forgta;

/**
 * State the GTA platform plug-in shares with its callers.
 */
public class PluginBase {

    /** Facebook token of the player's last platform login through Facebook, "" otherwise. */
    protected static String facebookToken = "";

    public static String getFacebookToken() {
        return facebookToken;
    }
}
