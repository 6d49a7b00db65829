/*
 * Immutable holder: the constructor fixes all three values and the getters only read them back.
 */
package com.custom.musi.event;

/**
 * The device changed track: index, song name and singer.
 */
public class MusicChangeEvent {
    /**
     * Stored as a signed byte, so an index above 127 reads back negative.
     */
    private final byte index;
    private final String name;
    private final String singer;

    public MusicChangeEvent(byte index, String name, String singer) {
        this.index = index;
        this.name = name;
        this.singer = singer;
    }

    public byte getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }
}
