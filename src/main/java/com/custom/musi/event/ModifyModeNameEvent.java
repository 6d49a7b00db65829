/*
 * Carries a key together with a new mode name, both fixed at construction and exposed only through
 * getters.
 */
package com.custom.musi.event;

public class ModifyModeNameEvent {
    private String key;
    private String modeName;

    public ModifyModeNameEvent(String key, String modeName) {
        this.key = key;
        this.modeName=modeName;
    }

    public String getModeName() {
        return modeName;
    }

    public String getKey() {
        return key;
    }
}
