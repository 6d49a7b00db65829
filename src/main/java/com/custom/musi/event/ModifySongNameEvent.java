/*
 * Carries one music name, set once in the constructor and exposed read-only.
 */
package com.custom.musi.event;

public class ModifySongNameEvent {
    private String musicName;

    public ModifySongNameEvent(String musicName) {
        this.musicName=musicName;
    }

    public String getMusicName() {
        return musicName;
    }
}
